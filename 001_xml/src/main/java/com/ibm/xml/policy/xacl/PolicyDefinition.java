/*
 * Holds one action's access-control settings: propagation policies along OH, RH and GH, a
 * conflict-resolution name and a default permission. The constructor sets built-in values chosen
 * by the action name, Override then replaces whatever a definition element supplies, and the
 * getters return the plain strings that Policy compares with "precedence" and "no".
 */
package com.ibm.xml.policy.xacl;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class PolicyDefinition{

	private PropagationPolicy m_PPAlongOH = new PropagationPolicy();
	private PropagationPolicy m_PPAlongRH = new PropagationPolicy();
	private PropagationPolicy m_PPAlongGH = new PropagationPolicy();

	private String m_ConflictResolution;
	private String m_Default;

	// Default policies per action.
	PolicyDefinition(String action){
       		// Read and write share defaults. For "read", downward grant and deny along OH are both
       		// "no_override", which Policy.standard_query does not treat as "precedence", so it
       		// never scans ancestors unless overridden.
       		if(action.equals("read") || action.equals("write")){
			m_PPAlongOH.m_DownwardGrant = "no_override";
			m_PPAlongOH.m_DownwardDeny = "no_override";
			m_PPAlongOH.m_UpwardGrant = "no";
			m_PPAlongOH.m_UpwardDeny = "no";

			m_PPAlongRH.m_DownwardGrant = "no";
			m_PPAlongRH.m_DownwardDeny = "no";
			m_PPAlongRH.m_UpwardGrant = "precedence";
			m_PPAlongRH.m_UpwardDeny = "no";

			m_PPAlongGH.m_DownwardGrant = "precedence";
			m_PPAlongGH.m_DownwardDeny = "no";
			m_PPAlongGH.m_UpwardGrant = "no";
			m_PPAlongGH.m_UpwardDeny = "no";
			
			m_ConflictResolution = "dtp";
			m_Default = "deny";
		}else{
			// Create turns off every propagation along OH.
			if(action.equals("create")){
				m_PPAlongOH.m_DownwardGrant = "no";
				m_PPAlongOH.m_DownwardDeny = "no";
				m_PPAlongOH.m_UpwardGrant = "no";
				m_PPAlongOH.m_UpwardDeny = "no";

				m_PPAlongRH.m_DownwardGrant = "no";
				m_PPAlongRH.m_DownwardDeny = "no";
				m_PPAlongRH.m_UpwardGrant = "precedence";
				m_PPAlongRH.m_UpwardDeny = "no";

				m_PPAlongGH.m_DownwardGrant = "precedence";
				m_PPAlongGH.m_DownwardDeny = "no";
				m_PPAlongGH.m_UpwardGrant = "no";
				m_PPAlongGH.m_UpwardDeny = "no";
			
				m_ConflictResolution = "dtp";
				m_Default = "deny";
			}else{
				// Delete differs from create only in upward deny along OH being "override".
				if(action.equals("delete")){
					m_PPAlongOH.m_DownwardGrant = "no";
					m_PPAlongOH.m_DownwardDeny = "no";
					m_PPAlongOH.m_UpwardGrant = "no";
					m_PPAlongOH.m_UpwardDeny = "override";

					m_PPAlongRH.m_DownwardGrant = "no";
					m_PPAlongRH.m_DownwardDeny = "no";
					m_PPAlongRH.m_UpwardGrant = "precedence";
					m_PPAlongRH.m_UpwardDeny = "no";

					m_PPAlongGH.m_DownwardGrant = "precedence";
					m_PPAlongGH.m_DownwardDeny = "no";
					m_PPAlongGH.m_UpwardGrant = "no";
					m_PPAlongGH.m_UpwardDeny = "no";
			
					m_ConflictResolution = "dtp";
					m_Default = "deny";
				}else{
					// Any other action name, unknown ones included, gets "no" everywhere; every
					// branch uses "dtp" and a "deny" default.
					m_PPAlongOH.m_DownwardGrant = "no";
					m_PPAlongOH.m_DownwardDeny = "no";
					m_PPAlongOH.m_UpwardGrant = "no";
					m_PPAlongOH.m_UpwardDeny = "no";

					m_PPAlongRH.m_DownwardGrant = "no";
					m_PPAlongRH.m_DownwardDeny = "no";
					m_PPAlongRH.m_UpwardGrant = "no";
					m_PPAlongRH.m_UpwardDeny = "no";

					m_PPAlongGH.m_DownwardGrant = "no";
					m_PPAlongGH.m_DownwardDeny = "no";
					m_PPAlongGH.m_UpwardGrant = "no";
					m_PPAlongGH.m_UpwardDeny = "no";
			
					m_ConflictResolution = "dtp";
					m_Default = "deny";
				}
			}
		}
	}

	/**
	 * getElementsByTagNameNS searches all descendants in document order, not just direct children,
	 * so nested elements of these names also count.
	 */
	void Override(Element policyDefinitionElem) throws XaclException{
		NodeList nl = policyDefinitionElem.getElementsByTagNameNS( "http://www.trl.ibm.com/projects/xml/xacl", "propagation_along_oh" );
		if(m_PPAlongOH == null) m_PPAlongOH = new PropagationPolicy(nl);
		else m_PPAlongOH.Import(nl);
		nl = policyDefinitionElem.getElementsByTagNameNS( "http://www.trl.ibm.com/projects/xml/xacl", "propagation_along_rh" );
		if(m_PPAlongRH == null) m_PPAlongRH = new PropagationPolicy(nl);
		else m_PPAlongRH.Import(nl);
		nl = policyDefinitionElem.getElementsByTagNameNS( "http://www.trl.ibm.com/projects/xml/xacl", "propagation_along_gh" );
		if(m_PPAlongGH == null) m_PPAlongGH = new PropagationPolicy(nl);
		else m_PPAlongGH.Import(nl);
		nl = policyDefinitionElem.getElementsByTagNameNS( "http://www.trl.ibm.com/projects/xml/xacl", "conflict_resolution" );
		Element elem;
		// Conflict resolution and the default are replaced only when an element is present, using
		// the first match; a missing attribute then gives the empty string.
		if(nl.getLength() != 0){
			elem = (Element)nl.item(0);
			m_ConflictResolution = elem.getAttribute("name");
		}
		nl = policyDefinitionElem.getElementsByTagNameNS( "http://www.trl.ibm.com/projects/xml/xacl", "default" );
		if(nl.getLength() != 0){
			elem = (Element)nl.item(0);
			m_Default = elem.getAttribute("permission");
		}

	}

	/**
	 * Policy.standard_query reads the OH values with direction "downward" or "upward" and
	 * permission "grant" or "deny".
	 */
	String getPropagationPolicyAlongOH(String direction, String permission){
		return m_PPAlongOH.getPropagationPolicy(direction, permission);
	}

	String getPropagationPolicyAlongRH(String direction, String permission){
		return m_PPAlongRH.getPropagationPolicy(direction, permission);
	}

	String getPropagationPolicyAlongGH(String direction, String permission){
		return m_PPAlongGH.getPropagationPolicy(direction, permission);
	}

	String getConflictResolutionPolicy(){
		return m_ConflictResolution;
	}

	String getDefaultPolicy(){
		return m_Default;
	}

}
