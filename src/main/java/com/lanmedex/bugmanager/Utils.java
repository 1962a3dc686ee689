/*
 * Groups records into lists keyed by the midnight that starts their day, which Joda-Time computes
 * in the JVM's default time zone, and logs how many distinct days were found.
 */
package com.lanmedex.bugmanager;

import com.lanmedex.bugmanager.model.Record;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class Utils {
	private final static Logger logger = Logger.getLogger(Utils.class);
	
	/**
	 * The HashMap leaves day order unspecified; each day's list keeps the input order of its
	 * records, and empty input yields an empty map.
	 */
	public static Map<Date /*day*/, List<Record>> mapRecordsByDate(List<? extends Record> records) {
		Map<Date, List<Record>> map = new HashMap<Date, List<Record>>();
		for (Record record : records) {
			
			// each day is represented as one entry with beginning at midnight
			Date mapKey = new DateTime(record.getDate()).withTimeAtStartOfDay().toDate();
			if (!map.containsKey(mapKey))
				map.put(mapKey, new ArrayList<Record>());
			
			map.get(mapKey).add(record);
		}
		logger.info("After converting Records to Date map, number of entries: " + map.size());
		return map;
	}
}
