/*
 * Stateless singleton supplier that builds a new QueueFragment on each call; PlayerActivity's lazy
 * field calls it once per activity.
 */
package be.valdalor;

import player.core.QueueFragment;

import kotlin.jvm.functions.Function0;

public final class QueueFragmentFactory implements Function0<QueueFragment> {
    public static final QueueFragmentFactory INSTANCE = new QueueFragmentFactory();

    @Override
    public QueueFragment invoke() {
        return QueueFragment.Companion.newInstance();
    }
}
