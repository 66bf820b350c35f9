/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

/** A cloud account's profile (also a Gson target). */
public class AylaUser {
    private String email;
    private String password;
    private String firstname;
    private String lastname;
    private String nickname;
    private String phone;
    private String country;
    private String zip;
    private String aylaDevKitNum;

    public AylaUser() {
    }

    public AylaUser(AylaUser other) {
        email = other.email;
        password = other.password;
        firstname = other.firstname;
        lastname = other.lastname;
        nickname = other.nickname;
        phone = other.phone;
        country = other.country;
        zip = other.zip;
        aylaDevKitNum = other.aylaDevKitNum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setAylaDevKitNum(String aylaDevKitNum) {
        this.aylaDevKitNum = aylaDevKitNum;
    }
}
