/*
 * Maps a policy reply's root element to an optional status and a list of Policy entries.
 */
package com.weldelia.app.serializable.policy;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * The Response element of a policy reply, read by Simple XML:
 * <Response><Status>0</Status><Policys><Policy PolicyID=".." .../>...</Policys></Response>.
 */
public class Response implements Serializable {
	// The screens check no status, so a reply may leave it out.
	@Element(required = false)
	public String Status;
	/**
	 * Each <Policy> child of <Policys> becomes one list item; unlike Status, this element is
	 * required, so a reply without it fails to read.
	 */
	@ElementList(name = "Policys", entry = "Policy")
	public List<Policy> Policys;

	public List<Policy> getPolicys() {
		return Policys;
	}
}
