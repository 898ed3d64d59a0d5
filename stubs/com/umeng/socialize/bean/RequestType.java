// Stand-in for the Umeng share SDK's RequestType (com.umeng.socialize.bean): the kind of service asked of UMServiceFactory.
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
