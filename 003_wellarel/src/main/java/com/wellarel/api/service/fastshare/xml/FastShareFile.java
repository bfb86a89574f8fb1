package com.wellarel.api.service.fastshare.xml;

import com.wellarel.commons.dictionary.Sport;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The XML class {@link FastShareFile} represents a fastshare file.
 */
@Root
public class FastShareFile {

	/**
	 * Every attribute except the error message is required when reading XML, so a file element
	 * lacking any of them fails to parse.
	 */
	@Attribute
	private int id;

	@Attribute
	private String fileUniqueId;

	@Attribute
	private long dateAdded;

	@Attribute
	private String description;

	@Attribute
	private int licenseProductFeatureId;

	/**
	 * The only optional attribute, so an error-only instance built from the message constructor
	 * can still be represented.
	 */
	@Attribute(required = false)
	private String errMessage;

	/**
	 * Stored as isActive, but the accessors are named isActive() and setActive().
	 */
	@Attribute
	private boolean isActive;

	/** The sport. */
	@Attribute
	private Sport sport;

	/**
	 * Instantiates a new fast share file.
	 */
	public FastShareFile() {
		super();
	}

	/**
	 * @param errMessage
	 *            the error message
	 */
	public FastShareFile(String errMessage) {
		// Leaves every other field at its default: ids zero, strings and sport null, and inactive.
		super();
		this.errMessage = errMessage;
	}

	/**
	 * Instantiates a new fast share file.
	 * 
	 * @param id
	 *            the id
	 * @param fileUniqueId
	 *            the file unique id
	 * @param dateAdded
	 *            the date added
	 * @param description
	 *            the description
	 * @param licenseProductFeatureId
	 *            the license product feature id
	 * @param sport
	 *            the sport
	 * @param isActive
	 *            whether this file is active or not
	 */
	public FastShareFile(int id, String fileUniqueId, long dateAdded, String description, int licenseProductFeatureId, Sport sport, boolean isActive) {
		super();
		this.id = id;
		this.fileUniqueId = fileUniqueId;
		this.dateAdded = dateAdded;
		this.description = description;
		this.licenseProductFeatureId = licenseProductFeatureId;
		this.sport = sport;
		this.isActive = isActive;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileUniqueId() {
		return fileUniqueId;
	}

	public void setFileUniqueId(String fileUniqueId) {
		this.fileUniqueId = fileUniqueId;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLicenseProductFeatureId() {
		return licenseProductFeatureId;
	}

	public void setLicenseProductFeatureId(int licenseProductFeatureId) {
		this.licenseProductFeatureId = licenseProductFeatureId;
	}

	public Sport getSport() {
		return sport;
	}

	public void setSport(Sport sport) {
		this.sport = sport;
	}

	public String getErrMessage() {
		return errMessage;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	@Override
	public String toString() {
		// Returns the description, which is null for an instance built only from an error message.
		return getDescription();
	}
}
