/*
 * Supplies a fixed list of care-number entries, rebuilt on each call, in the order they are meant
 * to be shown. There are two groups. Each group opens with an entry whose last argument is 0,
 * followed by entries with last argument 1, which carry a dialable number as the third argument,
 * or 2, which have none.
 */
package com.orange.myorange.assistance.carenumbers.data;

import java.util.ArrayList;
import java.util.List;

public class DataStub {
	
	public static List<Data> getFakeData(){
		
		List<Data> data = new ArrayList<Data>();
		Data item;
		
		item = new Data("Need help?", "Mon-Sat from 8 AM to 8 PM.\nSun from 10 AM to 6h30 PM.", null, 0);
		data.add(item);
		item = new Data("From Belgium", "1234, free from a Examplenet mobile", "1234", 1);
		data.add(item);
		item = new Data("From Abroad", "+32 2 555 01 00", "+32 2 555 01 00", 1);
		data.add(item);
		item = new Data("", "From any other device in Belgium, dial 02 555 01 00 (local rate).", null, 2);
		data.add(item);

		item = new Data("Lost or stolen mobile?", "7/24, we block your card immediately.", null, 0);
		data.add(item);
		item = new Data("From Belgium", "0 800 00 00 1, free from a Examplenet mobile", "0 800 00 00 1", 1);
		data.add(item);
		item = new Data("From Abroad", "+32 2 555 01 00", "+32 2 555 01 00", 1);
		data.add(item);

		return data;
	}

}
