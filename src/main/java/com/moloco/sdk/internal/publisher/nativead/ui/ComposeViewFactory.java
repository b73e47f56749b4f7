/*
 * Hosts a caller-supplied composable content function inside a new ComposeView. The view's content
 * is an outer lambda that passes an inner lambda to MaterialThemeKt.a, and only that inner lambda
 * invokes the caller's content. Both lambdas first test the low two bits of their changed mask
 * against 2.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import android.content.Context;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.MaterialThemeKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableInferredTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;

public final class ComposeViewFactory {
    /**
     * The caller's content is not invoked here; it is reached only through the inner lambda when
     * the view composes.
     */
    @ComposableInferredTarget
    @NotNull
    public static final ComposeView createComposeView(@NotNull Context context,
                                                      @NotNull Function3 content) {
        // Create a new ComposeView instance with the provided context.
        ComposeView view = new ComposeView(context);

        // Define the content lambda function to be used in the ComposeView.
        Function2<Composer, Integer, Unit> contentLambda = new Function2() {
            // With changed = 2, 2 & 3 = 2, so composer.c() is consulted and, if it returns true,
            // the call ends after composer.k(); values such as 0 or 3 render at once.
            @Composable
            public final void renderView(Composer composer, int changed) {
                // Skip when recomposition is not needed.
                if ((changed & 3) == 2 && composer.c()) {
                    composer.k();
                    return;
                }

                MaterialThemeKt.a(null, null, null,
                        ComposableLambdaKt.b(composer, -964093233, new Function2() {
                            @Override
                            public Object invoke(Object composer, Object changed) {
                                this.renderView((Composer) composer, ((Number) changed).intValue());
                                return Unit.INSTANCE;
                            }

                            @Composable
                            public final void renderView(Composer composer, int changed) {
                                if ((changed & 3) == 2 && composer.c()) {
                                    composer.k();
                                } else {
                                    // The caller's Function3 gets SizeKt.c, the current composer
                                    // and the flag value 6.
                                    content.invoke(SizeKt.c, composer, 6);
                                }
                            }
                        }), composer, 3072, 7);
            }

            @Override
            public Object invoke(Object composer, Object changed) {
                // Unboxes the Number mask and returns Unit.INSTANCE, since the Function2 contract
                // needs a result.
                this.renderView((Composer) composer, ((Number) changed).intValue());
                return Unit.INSTANCE;
            }
        };
        view.setContent(new ComposableLambdaImpl(1870157091, contentLambda, true));

        return view;
    }
}
