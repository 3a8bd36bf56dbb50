/*
 * Holds a competitor product id and the list of survey answers recorded for it, with adding and
 * removing by question id.
 */
package selbeRex.mobile.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompetData implements Serializable {
	
	private int product_id;
    //问题列表， 竞争品产品问题
	private List<CompetProductData> questionList;

	public CompetData(int product_id){
		this.product_id = product_id;
		questionList = new ArrayList<CompetProductData>();
	}
	
	public CompetData(String product_id){
		// For a null or empty id, product_id stays 0 and questionList stays null, so addQuestion
		// needs a list from setQuestionList first.
		if(product_id!=null && product_id.length()>0){
			this.product_id = Integer.parseInt(product_id);
			questionList = new ArrayList<CompetProductData>();
		}
		
	}
	public CompetData(int product_id,List<CompetProductData> question){
		this.product_id = product_id;
		// Keeps the caller's list reference, so changes through either side are shared.
		questionList = question;
	}
	
	public void addQuestion(CompetProductData question){
		questionList.add(question);
	}
	
	public void removeQuestin(CompetProductData question){
		// Matching uses CompetProductData.equals, which compares question ids only, so the first
		// answer with that question id is removed.
		if(questionList.contains(question)){
			questionList.remove(question);
		}
	}
	
	public List<CompetProductData> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<CompetProductData> questionList) {
		this.questionList = questionList;
	}

	public int getProduct_id() {
		return product_id;
	}
}
