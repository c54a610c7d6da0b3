/*
 * Wraps the decoder's native-library load in an AspectJ around closure, which runs that load when
 * invoked.
 */
package cn.zalsara.yiliao.helper.media.audio.aac;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AacDecoder$AjcClosure1 extends AroundClosure {
    public AacDecoder$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Reads its inputs from the construction array: slot 0 is the library name, slot 1 the
        // join point.
        AacDecoder.loadNativeLibrary((String) state[0], (JoinPoint) state[1]);
        return null;
    }
}
