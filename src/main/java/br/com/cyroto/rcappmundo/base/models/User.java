/*
 * Plain bean for the listener's account. Gson writes and reads it by field name, so renaming a
 * field means JSON already kept no longer fills it.
 */
package br.com.cyroto.rcappmundo.base.models;

/**
 * The listener using the app. RCAppApplication keeps it as JSON, written by Gson from these fields.
 */
public class User {
	/**
	 * Starts false, and Gson leaves it false when the kept JSON lacks it.
	 */
	private boolean logged;
	private String id_ouvinte;
	private String email;
	private String name;
	/**
	 * ddd and phone have getters but no setters, so they hold only what Gson filled in from kept
	 * JSON, or null.
	 */
	private String ddd;
	private String phone;
	private String pictureUrl;
	private String extraDataJSON;

	public boolean isLogged() {
		return logged;
	}

	public void setLogged(boolean logged) {
		this.logged = logged;
	}

	public String getId_ouvinte() {
		return id_ouvinte;
	}

	public void setId_ouvinte(String id_ouvinte) {
		this.id_ouvinte = id_ouvinte;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDdd() {
		return ddd;
	}

	public String getPhone() {
		return phone;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getExtraDataJSON() {
		return extraDataJSON;
	}

	public void setExtraDataJSON(String extraDataJSON) {
		this.extraDataJSON = extraDataJSON;
	}
}
