/*
 * Public-field record of a user's name, contact, social, personal and bio details. All fields are
 * strings, so any of them may be null when not set.
 */
package com.mivono.appyvent.Objects.network.common;

/** 
 * profile data JSON object  
 * */
public class ProfileObject {

	public String firstName;
	public String lastName;
	public String email;
	public String website;
	public String facebook;
	public String facebookName;
	public String linkedin;
	public String twitter;
	public String country;
	public String phone;
	public String image;

	public String birthday;
	public String gender;
	public String bio;
	public String minibio;
	public String prefix;
	public String linkedinSummary;
	public String linkedinHeadline;



}
