package de.MellaNo;

import io.reactivex.CompletableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Action;

/**
 * Transformers that run one action when the stream is subscribed and another when it ends, e.g.
 * to show and hide a progress indicator.
 */
public class RxTransformers {

    /**
     * after runs once on completion, error or dispose.
     */
    public static <T> ObservableTransformer<T, T> applyOpBeforeAndAfter(Action before, Action after) {
        return upstream -> upstream.doOnSubscribe(d -> before.run()).doFinally(after);
    }

    public static CompletableTransformer BeforeAndAfterCompletable(Action before, Action after) {
        return upstream -> upstream.doOnSubscribe(d -> before.run()).doFinally(after);
    }
}
