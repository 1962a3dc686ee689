/*
 * Holds one slot of device data: the raw bytes returned by a READ_FROM command and the slot's
 * start time. asBytes hands back the stored array itself, and asString and toString decode it with
 * the platform default charset.
 */
package com.lanmedex.bugmanager.devices.pe990;

import com.lanmedex.bugmanager.model.Record;

import java.util.Date;

public class PE990Record extends Record {

	private static final long serialVersionUID = 8575560267896693328L;
	
	private byte[] data;
	
	private Date date;
	
	public PE990Record(Date date, byte[] data) {
		this.data = data;
		this.date = date;
	}
	
	@Override
    public byte[] asBytes() {
	    return this.data;
    }
	
	@Override
    public String asString() {
		return new String(this.data);
    }

	@Override
    public Date getDate() {
	    return this.date;
    }
	
	@Override
    public String toString() {
        final String TAB = "    ";
        
        return "PE990Record ( "
            + super.toString() + TAB
            + "data = " + this.asString() + TAB
            + "date = " + this.date + TAB
            + " )";
    }

}
