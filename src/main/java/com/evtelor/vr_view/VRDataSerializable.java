/*
 * Packs at most five TitleFirst columns into parallel arrays so the set can travel as a
 * Serializable, and unpacks them again. setData copies the first min(size, 5) entries, and getData
 * rebuilds that many new TitleFirst objects.
 */
package com.evtelor.vr_view;

import com.evtelor.entity.TitleFirst;

import java.io.Serializable;
import java.util.ArrayList;

public class VRDataSerializable implements Serializable {
	public int size=0;
	public int[] col_sort=new int[5];  
	public int[] col_id=new int[5];
	public String[] col_name=new String[5];
	public int[] position=new int[5];
	public String[] col_hpic=new String[5];
	public String[] col_spic=new String[5];
	public String[] videolist=new String[5];
	public void setData(ArrayList<TitleFirst> data) {
		
		int length=data.size();
		// A list of 7 gives size 5 and drops the last two entries. An empty list gives size 0, and
		// getData then returns an empty list.
		if(length<5){
			size=length;
		}else{
			size=5;
		}
		for(int i=0;i<size;i++){
			col_sort[i]=data.get(i).col_sort;
			col_id[i]=data.get(i).col_id;
			col_name[i]=data.get(i).col_name;
			position[i]=data.get(i).position;
			col_hpic[i]=data.get(i).col_hpic;
			col_spic[i]=data.get(i).col_spic;
			videolist[i]=data.get(i).videolist;
		}
	}
	public ArrayList<TitleFirst> getData(){
		ArrayList<TitleFirst> result=new ArrayList<TitleFirst>();
		for(int i=0;i<size;i++){
			TitleFirst temp=new TitleFirst(col_sort[i], col_id[i], col_name[i]);
			temp.position=position[i];
			temp.col_hpic=col_hpic[i];
			temp.col_spic=col_spic[i];
			temp.videolist=videolist[i];
			result.add(temp);
		}
		return result;
	}
}
