// Stand-in for the AbleCloud SDK's ACUserInfo (not served): the signed-in account; the app reads none of its fields.
package com.accloud.service;

public class ACUserInfo {
}
