// Stand-in for the Umeng share SDK's SocializeEntity (com.umeng.socialize.bean): the service's record handed to client listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
