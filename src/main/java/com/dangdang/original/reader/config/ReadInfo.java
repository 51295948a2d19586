/*
 * Keeps one book's reading position (chapter id, element index, time) plus auto-buy and bought
 * flags in one lazily created shared instance. parseJson loads this state from JSON, while update
 * and the setters change it during reading. toJson writes the same five keys back, so passing its
 * output to parseJson restores the state. reset clears the fields and drops the shared instance,
 * so the next getInstance call builds a new object.
 */
package com.dangdang.original.reader.config;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.zframework.log.LogM;

/**
 * 阅读信息类
 */
public class ReadInfo
{
	private String readChapterId;
	private int readElementIndex;
	private long readTime;
	private boolean autoBuy;
	private static ReadInfo instance;
	private boolean isBought;
	
	private ReadInfo(){}
	
	/**
	 * 创建实例
	 */
	public static ReadInfo getInstance()
	{
		// Created on the first call; later calls return the same object until reset sets instance
		// back to null.
		if(instance == null)
		{
			instance = new ReadInfo();
		}
		return instance;
	}
	/**
	 * 解析进度信息
	 */
	public final void parseJson(String progressJson)
	{
		// A null string leaves every field as it was.
		if(progressJson != null)
		{
			JSONObject object = JSONObject.parseObject(progressJson);
			readChapterId = object.getString("readChapterId");
			readElementIndex=object.getIntValue("readElementIndex");
			// Clamps to at least 1: a missing key reads as 0 and becomes 1, and -3 also becomes 1.
			readElementIndex = readElementIndex > 0 ? readElementIndex : 1;
			readTime = object.getLongValue("readTime");
			autoBuy  = object.getBooleanValue("autoBuy");
			isBought= object.getBooleanValue("isBought");
			LogM.log(ReadInfo.class.getSimpleName(),"progressJson="+object.toJSONString());
		}
	}
	
	/**更新变量*/
	public final void update(String indexId,int position,long time)
	{
		LogM.log(ReadInfo.class.getSimpleName(),"updateReadInfo,readChapterId="+indexId+"readElementIndex="
				+position+"readTime="+time);
		readChapterId = indexId;
		readTime = time;
		readElementIndex = position;
	}
	 
	public final void setAutoBuy(boolean auto){
		autoBuy = auto;
	}

	/**得到readElementIndex*/
	public final int getReadElementIndex()
	{
		return readElementIndex;
	}
	
	/**得到readChapterId*/
	public final String getReadChapterId()
	{
		return readChapterId;
	}

	public final boolean isAutoBuy(){
		return autoBuy;
	}
	
	public final boolean isBought(){
		return isBought;
	}
	
	public final void setBought(){
		isBought=true;
	}
	
	/**得到阅读信息的json*/
	public final String toJson()
	{
		JSONObject object=new JSONObject();
		object.put("readChapterId",readChapterId);
		object.put("readElementIndex",readElementIndex);
		object.put("readTime",readTime);
		object.put("autoBuy",autoBuy);
		object.put("isBought",isBought);
		LogM.log(ReadInfo.class.getSimpleName(),"read info="+object.toJSONString());
		return object.toJSONString();
	}
	
	public final void reset(){
		readElementIndex=0;
		readChapterId=null;
		readTime = 0;
		autoBuy=false;
		instance=null;
	}
}
