/*
 * Names of device operations a DeviceService may report as supported.
 */
package com.lanmedex.bugmanager.service;

public enum DeviceOperations {

    GET_SERIAL_NUMBER, SET_SERIAL_NUMBER, GET_TIME, SET_TIME, READ, PURGE, UNPURGE
}
