package com.weltaro.cotton.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 序列化对象接口定义
 */
public interface Serializable {

    /**
     * 序列化对象写到output
     * 
     * @param out
     * @throws IOException
     */
    public void serialize(DataOutput out) throws IOException;

    /**
     * 反序列化对象从input读取
     * 
     * @param input
     * @throws IOException
     */
    public void deserialize(DataInput input) throws IOException;
}
