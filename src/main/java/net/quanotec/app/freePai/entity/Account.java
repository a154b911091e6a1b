/*
 * Plain data holder for a user account decoded from server JSON; RegisterActivity reads its code,
 * image and username after registering. Identity fields such as id, code and password have getters
 * only, while profile fields have setters so they can be edited in place.
 */
package net.quanotec.app.freePai.entity;

public class Account {
	private int id;
	/**
	 * RegisterActivity uses code as the SharedPreferences key under which it stores the password.
	 */
	private String code;
	private String username;
	private String password;
	private String image;
	/**
	 * points is kept as text; Utils.getDesignation parses it and treats text that is not a number
	 * as zero.
	 */
	private String points;
	private String tel;
	private String address;
	private String city;
	private String birthDay;
	/**
	 * sex is held as an int, unlike the other profile fields, which are strings.
	 */
	private int sex;
	private String nickname;
	private String weiboId;
	private String txweiboId;

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}

	public String getTxweiboId() {
		return txweiboId;
	}

	public void setTxweiboId(String txweiboId) {
		this.txweiboId = txweiboId;
	}
}
