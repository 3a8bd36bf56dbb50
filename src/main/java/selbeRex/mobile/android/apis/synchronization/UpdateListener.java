/*
 * Abstract serializable callback whose subclasses implement action, which receives a visit id.
 */
package selbeRex.mobile.android.apis.synchronization;

import java.io.Serializable;

/**
 * 监听程序刷新 ，在CPR和POB进行
 * switch时给出特定提示
 * 抽象类，需用户自行实现监听动作
 */
public abstract class UpdateListener implements Serializable{

	private static final long serialVersionUID = 23523523L;
	
	public abstract void action(String visitId);
}
