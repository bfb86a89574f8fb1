/*
 * Holds one player's details as parsed from a map of string attributes. setProperties reads
 * upper-case keys, turning empty or missing values into null and unreadable numbers into -1.
 * Height text such as 6'2" becomes total inches, and weight text such as 185 lbs becomes a number.
 * Whenever first or last is set, name is rebuilt from them, so name follows the split name parts.
 */
package com.wellarel.scout2.stats.editor;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatPlayer {
    UUID playerId = null;
    String name = null;
    String first = null;
    String last = null;
    String city = null;
    String state = null;
    String country = null;
    /**
     * Height and weight use -1 to mean unknown; setProperties stores height in inches.
     */
    int height = -1;
    int weight = -1;
    Date birthdate;
    int number = -1;
    String position = null;
    String _class = null;
    /**
     * Label of the source record, used only to identify the player in logged parse errors.
     */
    String tag = null;
    String imageUrl = null;
    /**
     * Only stored and returned here; nothing in this class sets it apart from setIsDirty.
     */
    boolean isDirty = false;

    public StatPlayer() { }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setId(UUID value) {
        this.playerId = value;
    }

    public UUID getId() {
        return this.playerId;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getName() {
        return this.name;
    }

    public void setFirst(String value) {
        this.first = value;
        buildName();
    }

    public String getFirst() {
        return this.first;
    }

    public void setLast(String value) {
        this.last = value;
        buildName();
    }

    public String getLast() {
        return this.last;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public String getCity() {
        return this.city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return this.state;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public String getCountry() {
        return this.country;
    }

    public void setWeight(int value) {
        this.weight = value;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public int getHeight() {
        return this.height;
    }

    public void setNumber(int value) {
        this.number = value;
    }

    public int getNumber() {
        return this.number;
    }

    public void setPosition(String value) {
        this.position = value;
    }

    public String getPosition() {
        return this.position;
    }

    public void set_Class(String value) {
        this._class = value;
    }

    public String get_Class() {
        return this._class;
    }

    public void setIsDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public boolean getIsDirty() {
        return this.isDirty;
    }

    /**
     * Missing parts become empty strings and dots are stripped, so first "J.R." with no last name
     * gives "JR " with a trailing space.
     */
    private void buildName() {
        this.name = String.format("%s %s", this.first == null ? "" : this.first, this.last == null ? "" : this.last)
                .replace(".", "");
    }

    /**
     * Returns the first run of digits, with any leading minus signs: "#23" gives "23", "6-2" gives
     * "6", and text with no digits gives "", which parseInt rejects.
     */
    private String getNumberChars(String s) {
        Pattern p = Pattern.compile("[\\-]*\\d+");
        Matcher m = p.matcher(s);
        if (m.find())
            return m.group(0);
        else
            return "";
    }

    /**
     * An empty value becomes null; a key mapped to null throws inside the try, so the error is
     * logged and null is returned.
     */
    private String getStringProperty(HashMap<String, String> attributes, String attribute) {
        String v = null;
        if (attributes.containsKey(attribute))
            try {
                v = attributes.get(attribute).length() > 0 ? attributes.get(attribute) : null;
            } catch (Exception ex) {
                System.out.println(String.format("Invalid attribute in %s: %s = %s", this.tag, attribute, attributes.get(attribute)));
            }

        return v;
    }

    /**
     * Parses the first number found, so "#23" gives 23; empty, missing or unparsable values give
     * -1, and a parse failure is logged.
     */
    private int getIntegerProperty(HashMap<String, String> attributes, String attribute) {
        int v = -1;

        if (attributes.containsKey(attribute))
            try {
                String value = attributes.get(attribute);

                if (value.length() > 0)
                    v = Integer.parseInt(getNumberChars(value));
            } catch (Exception ex) {
                System.out.println(String.format("Invalid attribute in %s: %s = %s", this.tag, attribute, attributes.get(attribute)));
            }

        return v;
    }

    /**
     * Feet-and-inches text gives total inches: "6'2\"" or "6-2" gives 6*12+2 = 74; anything else
     * falls back to the first number, so "74" gives 74.
     */
    private int getHeightProperty(HashMap<String, String> attributes, String attribute) {
        String h = getStringProperty(attributes, attribute);
        if (h != null) {
            Matcher m = Pattern.compile("\\s*(\\d{1,2})\\s*['-]\\s*(\\d{1,2})\\s*\"?\\s*").matcher(h);
            if (m.matches())
                return Integer.parseInt(m.group(1)) * 12 + Integer.parseInt(m.group(2));
        }
        return getIntegerProperty(attributes, attribute);
    }

    private int getWeightProperty(HashMap<String, String> attributes, String attribute) {
        int w = -1;

        if (attributes.containsKey(attribute)) {
            String weight = getStringProperty(attributes, attribute);

            if (weight != null && weight.length() > 0) {
                // A value that is only a number, such as "185", is read directly.
                if (weight.equals(getNumberChars(weight)))
                    w = getIntegerProperty(attributes, attribute);
                else {
                    if (w < 0) {
                        // Match lbs
                        Pattern p1 = Pattern.compile("(.*)([/d]?)[/s]*lbs");
                        Matcher m1 = p1.matcher(weight);
                        if (m1.matches())
                            try {
                                w = Integer.parseInt(m1.group(1).trim());
                            } catch (Exception ex) {
                                System.out.println(String.format("Invalid attribute in %s: %s = %s", this.tag, attribute, attributes.get(attribute)));
                            }
                    }

                    if (w < 0) {
                        // match 180d/180
                        Pattern p2 = Pattern.compile(".*\\/([d]?)(.*)");
                        Matcher m2 = p2.matcher(weight);
                        if (m2.matches())
                            try {
                                w = Integer.parseInt(m2.group(2).trim());
                            } catch (Exception ex) {
                                System.out.println(String.format("Invalid attribute in %s: %s = %s", this.tag, attribute, attributes.get(attribute)));
                            }
                    }
                }
            }
        }

        return w;
    }

    /**
     * Overwrites every field, so keys absent from the map reset earlier values to null or -1.
     */
    public void setProperties(HashMap<String, String> properties, String tag) {
        this.tag = tag;

        // ID is decoded from its Base64 text form; a missing or empty ID leaves playerId null.
        playerId = (getStringProperty(properties, "ID") != null)
                ? UUIDBase64.fromString(getStringProperty(properties, "ID"))
                : null;
        name = getStringProperty(properties, "NAME");
        first = getStringProperty(properties, "FIRST");
        last = getStringProperty(properties, "LAST");
        city = getStringProperty(properties, "CITY");
        state = getStringProperty(properties, "STATE");
        country = getStringProperty(properties, "COUNTRY");
        _class = getStringProperty(properties, "CLASS");
        position = getStringProperty(properties, "POSITION");
        number = getIntegerProperty(properties, "NUMBER");
        weight = getWeightProperty(properties, "WEIGHT");
        height = getHeightProperty(properties, "HEIGHT");
        imageUrl = getStringProperty(properties, "IMAGEURL");
        // The name is rebuilt from FIRST and LAST when either is present (or NAME is missing),
        // which replaces the NAME value read a few lines above.
        if (name == null || first != null || last != null)
            buildName();

    }

    @Override
    public String toString() {
        // Height and weight print as stored numbers, so unknown values show as -1.
        return String.format("(%s) #%s (%s, %s) %s %s in %s lbs (%s, %s %s)", playerId, number, last, first, position, height, weight,
                city, state, country);
    }
}
