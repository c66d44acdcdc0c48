package be.valdalor.core.player;

import c.r.c_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-arity Kotlin lambda that hands null to the callback's b, returning Unit.
 */
public final class NullResultCallback extends Lambda implements Function0 {
    public final c_2.m callback;

    @Override
    public Object invoke() {
        ((c_2.m)this.callback).b((Object)null);
        return Unit.INSTANCE;
    }


    public NullResultCallback(c_2.m callback) {
        super(0);
        this.callback = callback;
    }
}
