/*
 * Extends FastShareFile with four optional attributes: project type, season, version UID and
 * parent file id. The no-argument constructor serves the XML reader, and the full constructor
 * hands the base fields to FastShareFile. Only the version UID has a setter, so it is the one
 * field that can change after construction.
 */
package com.wellarel.api.service.fastshare.xml;

import com.wellarel.commons.dictionary.Sport;

import org.simpleframework.xml.Attribute;

/**
 * A FastShare file with its project type, season and version.
 */
public class FastShareFileEx extends FastShareFile {

	@Attribute(required = false)
	private Type type;

	@Attribute(required = false)
	private String season;

	@Attribute(required = false)
	private String versionUid;

	@Attribute(required = false)
	private String parentFileId;

	public FastShareFileEx() {
		super();
	}

	public FastShareFileEx(int id, String fileUniqueId, long dateAdded, String description, int licenseProductFeatureId,
			Sport sport, boolean isActive, Type type, String season, String versionUid, String parentFileId) {
		super(id, fileUniqueId, dateAdded, description, licenseProductFeatureId, sport, isActive);
		this.type = type;
		this.season = season;
		this.versionUid = versionUid;
		this.parentFileId = parentFileId;
	}

	public Type getType() {
		return type;
	}

	public String getSeason() {
		return season;
	}

	public String getVersionUid() {
		return versionUid;
	}

	public String getParentFileId() {
		return parentFileId;
	}

	public void setVersionUid(String versionUid) {
		this.versionUid = versionUid;
	}

	/**
	 * These are the project kinds. They are read and written by constant name, so the XML must use
	 * the exact spelling, for example "Subproject".
	 */
	public enum Type {
		Simple,
		Master,
		Subproject
	}
}
