package com.zallevan.officehelper.protocol.result;

/**
 * 工作圈发送动态、查看评论的返回
 */
public class ObjectResult extends BaseResult {
}
