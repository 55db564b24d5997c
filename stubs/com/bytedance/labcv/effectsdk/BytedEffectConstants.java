// Stand-in for a type of the effect renderer SDK, which is not served: the type names only.
package com.bytedance.labcv.effectsdk;

public class BytedEffectConstants {

    public enum TextureFormat {
    }

    public enum TouchEventCode {
    }

    public enum FaceMaskType {
    }

    public enum Rotation {
    }
}
