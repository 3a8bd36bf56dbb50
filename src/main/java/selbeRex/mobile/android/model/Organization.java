/*
 * Plain holder for an organization with name, level, id and parent id, plus population and active
 * flag that only the setters fill.
 */
package selbeRex.mobile.android.model;

public class Organization {
  
	private static final String TAG = "Organization";
	
	private   String name;
	private   int                org_level;
	private   int                population;
	private   String          isactive;
	private   int                organizationid;  
	private   int                parentid ;  
	
	
	/**
	 * Leaves the strings null and the numbers 0 until setters run.
	 */
	public Organization(){
		
	}
	
	/**
	 * population and isactive are not set here, so they stay 0 and null.
	 */
	public Organization(String name,int org_level,int organizationid,int parentid){
		this.name=name;
		this.org_level=org_level;
		this.organizationid=organizationid;
		this. parentid= parentid;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOrg_level() {
		return org_level;
	}
	public void setOrg_level(int org_level) {
		this.org_level = org_level;
	}
	public int getPopulation() {
		return population;
	}
	public void setPopulation(int population) {
		this.population = population;
	}

	public String getIsactive() {
		return isactive;
	}
	public void setIsactive(String isactive) {
		this.isactive = isactive;
	}
	public int getOrganizationid() {
		return organizationid;
	}
	public void setOrganizationid(int organizationid) {
		this.organizationid = organizationid;
	}
	public int getParentid() {
		return parentid;
	}
	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
	
	
	
	
}
