/**
 * Sets the default XML namespace for the JAXB types in this package.
 */
@XmlSchema(namespace = "http://ws.lanmedex.com/lanmedex4/web/")
package com.lanmedex.bugmanager.client.soap;

import javax.xml.bind.annotation.XmlSchema;
