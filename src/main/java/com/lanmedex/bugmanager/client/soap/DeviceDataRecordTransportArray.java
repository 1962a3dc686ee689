package com.lanmedex.bugmanager.client.soap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DeviceDataRecordTransportArray complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DeviceDataRecordTransportArray">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://schemas.xmlsoap.org/soap/encoding/}Array">
 *       &lt;sequence>
 *         &lt;element name="item" type="{http://ws.lanmedex.com/lanmedex4/web/}deviceDataRecordTransport" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceDataRecordTransportArray", propOrder = {
    "item"
})
public class DeviceDataRecordTransportArray {

    // With field access, JAXB reads this field directly. It stays null until getItem is first
    // called or unmarshalling fills it.
    protected List<DeviceDataRecordTransport> item;

    /**
     * Gets the value of the item property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the item property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DeviceDataRecordTransport }
     * 
     * 
     * @return
     *     The value of the item property.
     */
    public List<DeviceDataRecordTransport> getItem() {
        // Lazy creation means getItem never returns null. Callers add to the returned live list
        // instead of setting a new one.
        if (item == null) {
            item = new ArrayList<DeviceDataRecordTransport>();
        }
        return this.item;
    }

}
