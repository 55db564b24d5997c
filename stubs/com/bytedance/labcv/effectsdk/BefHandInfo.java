// Stand-in for a type of the effect renderer SDK, which is not served: the type name only.
package com.bytedance.labcv.effectsdk;

public class BefHandInfo {
}
