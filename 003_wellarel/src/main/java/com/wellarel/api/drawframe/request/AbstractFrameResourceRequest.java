package com.wellarel.api.drawframe.request;

import com.wellarel.api.webapi.RequestObject;
import com.wellarel.api.webapi.ResourceRequestObject;

import org.jasypt.digest.StandardStringDigester;

/**
 * Holder for frame resource requests.
 */
public class AbstractFrameResourceRequest implements ResourceRequestObject {
	private String frameId;
	private String frameSecret;
	private String resource;
	private long time;
	/**
	 * Filled lazily by the first call to getHash or getTime; stays null when frameSecret is null.
	 */
	private String hash; // md5(hashableValue + time + frameSecret)
	
	protected AbstractFrameResourceRequest() {
		
	}
	
	public AbstractFrameResourceRequest(String frameId, String frameSecret, String resource) {
		this.frameId = frameId;
		this.frameSecret = frameSecret;
		this.resource = resource;
	}
	
	public String getResourceTemplate() {
		return "/frame/$frameId/$resource";
	}

	public String getFrameId() {
		return frameId;
	}

	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
	
	/**
	 * The request's hash, used for MD5 digest authentication.
	 * 
	 * @return Secure string built from request paramaters.
	 */
	@RequestObject.RequestParameter(optional=true)
	public String getHash() {
		if (this.hash == null) {
			this.buildHash();
		}
		return this.hash;
	}
	
	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * The time the hash was built, in milliseconds since 1/1/70
	 * 
	 * @return milliseconds since 1/1/70
	 */
	@RequestObject.RequestParameter(optional=true)
	public long getTime() {
		// A zero time counts as unset, so reading the time first also fixes the hash to that same
		// instant.
		if (this.time == 0L) {
			this.buildHash();
		}
		return this.time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * Generate the hash for this frame resource, based on the given parameters
	 * and the shared secret key.
	 */
	private void buildHash() {
		// Without a secret no hash is made, so getHash returns null and getTime keeps returning 0.
		if (this.frameSecret == null)
			return;
		// The time is taken here and becomes part of the hashed string, so time and hash always
		// come from one build.
		this.time = System.currentTimeMillis();
		// Example: frame id "f1", time 1000 and secret "s" give the digest input "f11000s".
		String toHash = String.format("%s%d%s",
				this.getHashableValue(), this.time, this.frameSecret);
		StandardStringDigester digester = new StandardStringDigester();
		digester.setAlgorithm("MD5");
		this.hash = digester.digest(toHash);
	}
	
	/**
	 * The "hashableValue" is a single value derived from the any parameters which make this specific frame
	 * request unique.
	 * 
	 * @return The "hashable value" for this request
	 */
	protected String getHashableValue() {
		// Subclasses override this to fold their own unique parameters into the hash; by default
		// only the frame id is used.
		return this.frameId;
	}
}
