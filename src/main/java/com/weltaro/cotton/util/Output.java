package com.weltaro.cotton.util;

import java.io.DataOutput;

/**
 * 序列化的数据去向，见 Serializable.serialize
 */
public interface Output extends DataOutput {
}
