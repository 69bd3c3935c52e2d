package com.soltevo.nvpf.api.model;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public interface NvpfApiService {

    Boolean isSmviInstalled() throws ApiException;
}
