package de.dalrivex.esdk.core.transfer;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.esdk.core.config.AbasConfig;
import de.dalrivex.esdk.core.installers.edp.EDPScreenHandler;
import de.dalrivex.esdk.core.installers.edp.EDPSessionHelper;

/**
 * This class represents a single line in an FOP file.
 * 
 * 
 */
public class FOPEntry {

	private String databaseName;
	private String groupName;
	private String screenNumber;
	private String editorMode;
	private String event;
	private String key;
	private String field;
	private String headOrTable;
	private String isContinue;
	private String handler;
	

	/**
	 * Every field defaults to the wildcard "*" except screenNumber, whose empty default makes
	 * getGrpNumber look the number up over EDP.
	 */
	public FOPEntry() {
	   this.databaseName = "*"; 
	   this.groupName = "*"; 
	   this.screenNumber = "";
	   this.editorMode = "*"; 
	   this.event = "*"; 
	   this.key = "*"; 
	   this.field = "*"; 
	   this.headOrTable = "*"; 
	   this.isContinue = "*"; 
	   this.handler = "*"; 
	}

	/**
	 * Returns a String representation of the FOPEntry object suitable for
	 * writing into a ".fop.txt" file.
	 * 
	 * @param grpNumber
	 *            The group number of this entry.
	 * @return The line of text for the FOP file. 
	 */
	public String getFopTxtString(String grpNumber) {
		StringBuffer sb = new StringBuffer();
		sb.append(grpNumber);

		// Two spaces follow the group number, one between the other fields. With all defaults and
		// group "*" the line is "*  * * * * * * *".
		sb.append("  " + editorMode);
		sb.append(" " + event);
		sb.append(" " + key);
		sb.append(" " + field);
		sb.append(" " + headOrTable);
		sb.append(" " + isContinue);
		sb.append(" " + handler);

		return sb.toString();
	}

	/**
	 * Find the group number for this FOPEntry.
	 * @param abasConfig configuration used to open an EDP session if the screen number must be looked up
	 * @return group number. 
	 */
	public String getGrpNumber(AbasConfig abasConfig) {
		
		// Returns "*" without opening a session. If only one of database and group is "*", the
		// lookup below still runs.
		if(getScreenNumber().equals("*") || (getDatabaseName().equals("*") && getGroupName().equals("*"))) {
			// can't determine screenNumber, it'll be global
			return "*";
		}
		
		if(getScreenNumber().isEmpty()){
		
			// Each call with an empty screen number opens its own EDP session, which the finally
			// block ends even if the lookup throws.
			final EDPSession session = EDPSessionHelper.beginEDPSession(abasConfig, "abas Essentials SDK - FOPTransferer");
			try {
				return EDPScreenHandler.getScreenNrForTable(session, databaseName, groupName);
			} finally {
				session.endSession();
			}
		}
		else
		{
			// An explicitly set screen number is returned unchanged.
			return this.screenNumber;
		}
	}

	/* Getter/Setter */
	
	/**
	 * Only isolated getter method. Attribute has no corresponding field in FOP file and is introduced only for semantic purposes.
	 * @return screen number 
	 */
	public String getScreenNumber() {
		return screenNumber;
	}
	
	/**
	 * Only isolated setter method. Attribute has no corresponding field in FOP file and is introduced only for semantic purposes.
	 * @param screenNumber screen number
	 */
	public void setScreenNumber(String screenNumber) {
		this.screenNumber = screenNumber;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getEditorMode() {
		return editorMode;
	}

	public void setEditorMode(String editorMode) {
		this.editorMode = editorMode;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getHeadOrTable() {
		return headOrTable;
	}

	public void setHeadOrTable(String headOrTable) {
		this.headOrTable = headOrTable;
	}

	public String getIsContinue() {
		return isContinue;
	}

	public void setIsContinue(String isContinue) {
		this.isContinue = isContinue;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}
}
