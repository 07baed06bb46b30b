/*
 * Holds connection and account settings as plain fields with a getter and setter for each: server
 * addresses, a port, a key string and default passwords. Unlike most result classes here, it does
 * not extend BaseResult. It stores values only and does no checking, parsing or validation of
 * them.
 */
package com.zallevan.officehelper.protocol.result;

public class IdocInfo {
	 private String entName;
	 private String regServer;
	 private String idocTestAccout;
	 private String idocDefaultPwd;
	 private String idocServer;
	 private String minaServer;
	 /**
	  * This is a primitive int, so it reads 0 when the value is never set.
	  */
	 private int minaPort;
	 /**
	  * The key is kept as a String exactly as it is received, with no decoding done here.
	  */
	 private String aesKey;
	 private String defaultPassword;

	 /**
	  * The explicit no-argument constructor lets the object be created empty and then filled in
	  * through its setters.
	  */
	 public IdocInfo(){
	 }
	 
	 public String getEntName() {
			return entName;
		}

		public void setEntName(String entName) {
			this.entName = entName;
		}

	public String getRegServer() {
			return regServer;
		}

		public void setRegServer(String regServer) {
			this.regServer = regServer;
		}

	public String getIdocTestAccout() {
			return idocTestAccout;
		}

		public void setIdocTestAccout(String idocTestAccout) {
			this.idocTestAccout = idocTestAccout;
		}

	public String getIdocDefaultPwd() {
			return idocDefaultPwd;
		}

		public void setIdocDefaultPwd(String idocDefaultPwd) {
			this.idocDefaultPwd = idocDefaultPwd;
		}

	
	public String getIdocServer() {
		return idocServer;
	}

	public void setIdocServer(String idocServer) {
		this.idocServer = idocServer;
	}

	public String getMinaServer() {
		return minaServer;
	}

	public void setMinaServer(String minaServer) {
		this.minaServer = minaServer;
	}

	public int getMinaPort() {
		return minaPort;
	}

	public void setMinaPort(int minaPort) {
		this.minaPort = minaPort;
	}

	public String getAesKey() {
		return aesKey;
	}

	public void setAesKey(String aesKey) {
		this.aesKey = aesKey;
	}

	public String getDefaultPassword() {
		return defaultPassword;
	}

	public void setDefaultPassword(String defaultPassword) {
		this.defaultPassword = defaultPassword;
	}
}
