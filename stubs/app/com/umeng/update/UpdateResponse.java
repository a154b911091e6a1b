// Stand-in for Umeng update's answer (not served); see README "Stand-ins".
package com.umeng.update;

public class UpdateResponse {
}
