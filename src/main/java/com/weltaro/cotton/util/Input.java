package com.weltaro.cotton.util;

import java.io.DataInput;

/**
 * 反序列化的数据来源，见 Serializable.deserialize
 */
public interface Input extends DataInput {
}
