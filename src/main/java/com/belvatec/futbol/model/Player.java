/*
 * Holds one squad member's fields behind plain getters and setters. toJson writes part of them
 * back under the roster service's key names. AdaptersTest checks that
 * RosterServiceAdapter.personFromJson reads the id, both names, position, shirt number and image
 * URL back to the same values.
 */
package com.belvatec.futbol.model;

import com.google.gson.JsonObject;

/**
 * A squad member as the roster and player services send it.
 */
public class Player {

    private int id;
    private String firstName;
    private String lastName;
    /**
     * Written to JSON through getValue, so it must be set before toJson is called. A null position
     * makes toJson throw NullPointerException.
     */
    private FIELD_POSITION position;
    /**
     * Kept as text, not a number. The roster test feeds "8 " and expects "8" after reading, so
     * trimming happens when the JSON is read, not here.
     */
    private String squadNumber;
    private String imageUrl;
    private String bio;
    private String profile;
    private String age;
    private String country;
    /**
     * Weight and height stay 0 until set, and toJson does not write them.
     */
    private int weight;
    private int height;

    public Player() {
    }

    /**
     * The roster keys, as RosterServiceAdapter.personFromJson reads them back.
     */
    public String toJson() {
        // Only the six roster keys are written. Bio, profile, age, country, weight and height do
        // not survive a toJson and personFromJson round trip.
        JsonObject json = new JsonObject();
        json.addProperty("PlayerId", id);
        json.addProperty("PlayerFirstName", firstName);
        json.addProperty("PlayerLastName", lastName);
        // Writes the position's service label, for example the one that reads back as MIDFIELDER,
        // rather than the enum name. This lets personFromJson map it again.
        json.addProperty("SquadRole", position.getValue());
        json.addProperty("SquadShirtNumber", squadNumber);
        json.addProperty("PlayerImageUrl", imageUrl);
        return json.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public FIELD_POSITION getPosition() {
        return position;
    }

    public void setPosition(FIELD_POSITION position) {
        this.position = position;
    }

    public String getSquadNumber() {
        return squadNumber;
    }

    public void setSquadNumber(String squadNumber) {
        this.squadNumber = squadNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
