/*
 * HashMap whose put collects repeated nested maps under one key. It serves as the parsed form of
 * the grid payload, whose fields GridFileInfo reads through getString.
 */
package kr.co.belrator.lib.grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *	java.util.HashMap 클래스를 확장한 것.
 *	+ String getString(String key) : 문자열타입으로 반환, 없으면 빈 문자열
 *	
 *	+ Object put(Object key, Object value) : 같은 키에 MultiValueMap 이 다시 들어오면
 *	  List 로 모아서 저장 (synchronized)
 */
public final class MultiValueMap 
extends HashMap
implements Serializable
{

	/**
	 * 
	 * @param key
	 * @return key 에 해당하는 값을 문자열로 반환, 없으면 빈 문자열
	 */
	@ SuppressWarnings("unchecked")
	public final String getString(String key)
	{	
		// Returns the stored value's toString, so numbers and booleans come back as text; for
		// example, 1024 becomes "1024".
		return containsKey(key) ? get(key).toString() : "" ;
	}


	@Override
	public final synchronized Object put(Object key, Object value)
	{
		if (value == null)
			value = null;
		// Only nested maps are merged. A second map under the same key turns the old entry into a
		// list holding both, and further maps append to that list. Non-map values simply replace
		// the entry.
		if (value instanceof MultiValueMap)
		{
			Object	container = get(key);
			if (container != null)	{
				List<Object>	list = null;
				if (container instanceof MultiValueMap)	{
					list = new ArrayList<Object>();
					list.add(container);
				}
				else if (container instanceof List){
					list = (List<Object>)container;
				}
				else{
					list = new ArrayList<Object>(); 
					list.add(container);
				}
				list.add(value);
				return super.put(key, list);
			}
		}
		return super.put(key, value);
	}


}
