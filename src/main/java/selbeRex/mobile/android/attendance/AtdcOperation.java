package selbeRex.mobile.android.attendance;

public class AtdcOperation {

	private static AtdcOperation atdcOperation;
	
	private String sqlQuery = "SELECT * FROM DAILY_ATTENDANCE WHERE USERID = ";
	
	public AtdcOperation() {
		
	}
	
	/**
	 * Creates the single shared instance on the first call and returns that same object on every
	 * later call.
	 */
	public static AtdcOperation getInstance(){
		if (atdcOperation == null) {
			atdcOperation = new AtdcOperation();
		}
		return atdcOperation;
	}
	
	public void initSetting() {
		//TODO Set month attendance time.
	}
	
	public void operateOverTime() {
		//TODO Return the requisition of the overtime entity 
	}

	public void operatePunchClockWorkon(String workonTime) {
		//TODO Return the requisition of the workon time entity 
	}

	public void operatePunchClockWorkoff(String workoffTime) {
		//TODO Return the requisition of the workoff time entity 
	}

	public void operateDayoff() {
		//TODO Return the requisition of the dayoff entity 
	}	
}
