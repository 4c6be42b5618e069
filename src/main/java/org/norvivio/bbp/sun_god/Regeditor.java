/*
 * Process-wide lookup table from string keys to arbitrary component objects, created lazily behind
 * a synchronized getInstance. Class-keyed methods use the class's fully qualified name, so a class
 * key and its name string reach the same entry. Service and dao methods share one map, so a later
 * registration under a key replaces the earlier one.
 */
package org.norvivio.bbp.sun_god;

import java.util.HashMap;
import java.util.Map;

public class Regeditor {

	private static Regeditor instance;
	
	private Map<String,Object> regsMap=new HashMap<String,Object>();
	
	private Regeditor(){
		
	}
	
	public static synchronized Regeditor getInstance(){
		if(instance==null){
			instance=new Regeditor();
		}
		return instance;
	}
	
	public void regService(String key,Object service){
		reg(key, service);
	}
	
	public void regDao(String key,Object dao){
		reg(key, dao);
	}
	
	public void regService(Class<?> key,Object service){
		reg(key.getName(), service);
	}
	
	public void regDao(Class<?> key,Object dao){
		reg(key.getName(), dao);
	}
	
	public void reg(String key,Object comp){
		regsMap.put(key, comp);
	}
	
	/**
	 * The cast is unchecked: a missing key yields null, and a wrongly typed request fails with
	 * ClassCastException at the caller's assignment, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getService(String skey){
		return (T)getReg(skey);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getService(Class<?> skey){
		return (T)getReg(skey.getName());
	}
	
	public Object getDao(Class<?> skey){
		return getReg(skey.getName());
	}
	
	public Object getReg(String skey){
		return regsMap.get(skey);
	}
}
