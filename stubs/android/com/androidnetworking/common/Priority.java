// Stand-in for com.androidnetworking.common.Priority (accepted, not used for ordering).
package com.androidnetworking.common;

public enum Priority { HIGH }
