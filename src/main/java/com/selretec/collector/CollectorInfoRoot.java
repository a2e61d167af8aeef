/*
 * JAXB root element that wraps a single CollectorInfo under the name
 * CollectorConfigurationInfoRoot. It binds through fields, not getters. Because the element is
 * nillable, a null collectorInfo is written as an explicit nil element.
 */
package com.selretec.collector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.datacontract.schemas._2004._07.doubletake_common.CollectorInfo;

@XmlRootElement(name = "CollectorConfigurationInfoRoot")
@XmlAccessorType(XmlAccessType.FIELD)
public class CollectorInfoRoot {	
	@XmlElement(name = "CollectorInfo", nillable = true)
	protected CollectorInfo collectorInfo;

	public CollectorInfo getCollectorInfo() {
		return collectorInfo;
	}

	public void setCollectorInfo(CollectorInfo collectorInfo) {
		this.collectorInfo = collectorInfo;
	}	
}
