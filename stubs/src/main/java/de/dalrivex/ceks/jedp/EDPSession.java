/*
 * Stand-in for the ERP client API's EDP session. There is no ERP server here: a session opens the
 * file-backed ErpStore of the client directory, and the password must be one of the passwords
 * (field "passwort") of the records in 12:11; that record is the session's own (criteria "id=.").
 */
package de.dalrivex.ceks.jedp;

import de.dalrivex.ceks.jedp.query.QueryExecutor;

import java.util.EnumMap;
import java.util.Map;

public class EDPSession {

	private ErpStore store;
	private Map<String, String> operator;
	private final Map<EDPSessionOption, String> options = new EnumMap<>(EDPSessionOption.class);

	public void beginSession(String host, int port, String clientDir, String password, String description)
			throws CantBeginSessionException {
		beginSessionLocal(clientDir, password, description);
	}

	public void beginSessionLocal(String clientDir, String password, String description) throws CantBeginSessionException {
		ErpStore opened = new ErpStore(clientDir);
		if (!opened.exists()) {
			throw new CantBeginSessionException("No ERP client found in " + clientDir);
		}
		for (Map<String, String> record : opened.records("12", "11")) {
			if (record.get("passwort") != null && record.get("passwort").equals(password)) {
				store = opened;
				operator = record;
				return;
			}
		}
		throw new CantBeginSessionException("Wrong password for " + clientDir);
	}

	/** Ends the session; a transaction still open is rolled back. */
	public void endSession() {
		if (store != null) {
			store.abortTransaction();
		}
		store = null;
	}

	public ErpStore getStore() {
		return store;
	}

	public Map<String, String> getOperator() {
		return operator;
	}

	public void startTransaction() {
		store.startTransaction();
	}

	public void commitTransaction() {
		store.commitTransaction();
	}

	public void abortTransaction() {
		store.abortTransaction();
	}

	public void setSessionOption(EDPSessionOption option, String value) {
		options.put(option, value);
	}

	public String getABASVersionNumber() {
		return store.version();
	}

	public EDPQuery createQuery() {
		return new EDPQuery(this);
	}

	public EDPEditor createEditor() {
		return new EDPEditor(this);
	}

	public QueryExecutor createQueryExecutor() {
		return new QueryExecutor(this);
	}
}
