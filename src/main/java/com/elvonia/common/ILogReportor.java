/*
 * Contract through which a single error log line is handed on to whatever reports it.
 */
package com.elvonia.common;

/**
 * 错误日志上报接口
 */
public interface ILogReportor {

    void report(String log);
}
