/*
 * Draws a token counter over the activity's content: a count of tokens and gifted tokens, or a
 * single image once the game is unlocked. Callers must supply counts through setValues before
 * show. show builds the view once through rebuildCounter. Later setValues calls either rebuild the
 * view, when the unlocked state or the presence of gifted tokens changes, or update the texts in
 * place and play animations. The container image is found by its tag, and its animated background
 * only runs while attached. Resource ids are looked up by name through the resolver, with the R
 * constant passed along.
 */
package com.evsavio.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavio.android.content.ResourceIdentifierResolver;
import com.evsavio.android.content.ResourceIdentifierResolverFactory;

import java.text.DecimalFormat;

public class TokenCounter {

    /**
     * Image view that tracks whether it is attached to a window, so that its background
     * animation is only running while attached.
     */
    public static class ContainerImageView extends ImageView {
        /**
         * The class object serves as a shared tag, so findIn can locate the image in a built or
         * inflated counter without a resource id; each constructor sets it.
         */
        private static final Object TAG = ContainerImageView.class;

        private boolean attached;
        private AnimationDrawable animation;

        public ContainerImageView(Context context) {
            super(context);
            setTag(TAG);
        }

        public ContainerImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setTag(TAG);
        }

        public ContainerImageView(Context context, AttributeSet attrs, int defaultStyle) {
            super(context, attrs, defaultStyle);
            setTag(TAG);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Recording attachment lets beginBackgroundAnimation defer starting until the view
            // reaches a window, where this method then starts any animation stored earlier.
            attached = true;
            if (animation != null) {
                animation.start();
            }
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            attached = false;
            if (animation != null) {
                animation.stop();
            }
        }

        /**
         * Reads the current background, so setBackgroundResource with an AnimationDrawable must
         * come first, otherwise this throws; the animation starts now only if attached.
         */
        void beginBackgroundAnimation() {
            Drawable background = getBackground();
            if (!(background instanceof AnimationDrawable)) {
                throw new IllegalStateException("No animation to start");
            }
            animation = (AnimationDrawable)background;
            if (attached) {
                animation.start();
            }
        }

        /**
         * Throws unless an animation was begun, so callers must only stop from the out-of-tokens
         * state.
         */
        void stopBackgroundAnimation() {
            if (animation == null) {
                throw new IllegalStateException("Animation was never started");
            }
            animation.stop();
            animation = null;
        }

        static ContainerImageView findIn(View view) {
            return (ContainerImageView)view.findViewWithTag(TAG);
        }
    }

    private boolean unlocked;
    /**
     * -1 marks a count not yet set; show refuses to build a counter until both are set, unless
     * unlocked.
     */
    private int tokenCount = -1;
    private int giftedTokenCount = -1;
    private Activity activity;
    private RelativeLayout container;
    private View counterView;
    private ResourceIdentifierResolver resolver;

    /**
     * A null margin means the counter is pinned to the right or top edge instead; see
     * createLayoutParams.
     */
    private Integer marginLeft, marginTop;

    public TokenCounter(Activity activity) {
        this.activity = activity;
        resolver = ResourceIdentifierResolverFactory.getResolver(activity);
    }

    public void show() {

        // Calling show while already showing does nothing.
        if (counterView != null) {
            // Currently showing
        } else if (!unlocked && (tokenCount == -1 || giftedTokenCount == -1)) {
            throw new IllegalStateException("Cannot show counter before initializing counts");
        } else {
            rebuildCounter();
        }
    }

    public void remove() {
        if (counterView == null) {
            throw new IllegalStateException("Cannot call remove without a preceeding call to show");
        }

        // Only the counter is removed; the empty container stays in the activity's content and is
        // reused by the next show.
        container.removeAllViews();
        counterView = null;
    }

    public void setMargins(Integer left, Integer top) {
        if (left != marginLeft || top != marginTop) {
            marginLeft = left;
            marginTop = top;
            // When not showing, the stored margins are applied at the next rebuild.
            if (counterView != null) {
                counterView.setLayoutParams(createLayoutParams(marginLeft, marginTop));
            }
        }
    }

    /**
     * Unlocking rebuilds the view only if showing. A later call with isUnlocked false leaves the
     * unlocked state through the rebuild path below, since prevUnlocked is true.
     */
    public void setValues(int tokens, int giftedTokens, boolean isUnlocked) {

        if (isUnlocked) {

            if (!unlocked) {
                unlocked = true; // Must be set before rebuildCounter
                if (counterView != null) {
                    rebuildCounter();
                }
            }

        } else {   

            // Negative counts are clamped, so -5 tokens is shown as 0 and can trigger the
            // out-of-tokens state.
            if (tokens < 0) {
                tokens = 0;
            }

            if (giftedTokens < 0) {
                giftedTokens = 0;
            }

            // If nothing appears to have changed then ignore this call
            if (unlocked == isUnlocked && tokenCount == tokens && giftedTokenCount == giftedTokens) {
                return;
            }

            if (counterView == null) {
                // When not showing, the values are only stored; show builds the view from them.
                unlocked = isUnlocked;
                tokenCount = tokens;
                giftedTokenCount = giftedTokens;
            } else {

                // Store the current values before they get reassigned
                boolean prevUnlocked = unlocked;
                int prevTokenCount = tokenCount;
                int prevGiftedTokenCount = giftedTokenCount;

                unlocked = false;
                tokenCount = tokens;
                giftedTokenCount = giftedTokens;

                // Gifted and plain counters use different layouts, so a change to or from zero
                // gifted tokens needs a rebuild. For example, gifted 3 → 0 switches to
                // pc_token_counter.
                if (prevUnlocked || giftedTokens == 0 && prevGiftedTokenCount != 0
                        || giftedTokens != 0 && prevGiftedTokenCount == 0) {
                    rebuildCounter();

                } else if ((prevTokenCount | prevGiftedTokenCount) == 0) {

                    showTokens();
                }

                updateCountTexts();

                // Reaching zero on both counts starts the out-of-tokens animation. Coming from an
                // unlocked state skips the decrement and added-tokens effects.
                if ((giftedTokens | tokens) == 0) {
                    showOutOfTokens();
                } else if (!prevUnlocked) {
                    // A drop in gifted tokens animates the gifted text; a drop in tokens animates
                    // the token text.
                    if (giftedTokens != 0 && giftedTokens < prevGiftedTokenCount) {
                        playDecrementAnimation(resolver.resolveId("pcGiftedTokenCountText",
                                R.id.pcGiftedTokenCountText));
                    }
                    if (tokens != 0) {

                        if (tokens < prevTokenCount) {
                            playDecrementAnimation(resolver.resolveId("pcTokenCountText",
                                    R.id.pcTokenCountText));
                        } else if (tokens > prevTokenCount && giftedTokens == 0) {
                            // A rise in tokens without gifted tokens shows the tokens-added
                            // animation behind a transparent foreground.
                            getContainerImageView().setImageResource(
                            		 resolver.resolveDrawable("pc_transparent_container",
                            		R.drawable.pc_transparent_container));
                            getContainerImageView().setBackgroundResource(
                            		 resolver.resolveDrawable("pc_tokens_added_animation",
                            		R.drawable.pc_tokens_added_animation));
                            AnimationDrawable anim =
                                    (AnimationDrawable) getContainerImageView().getBackground();
                            // Passing restart as true makes the frame animation play from its
                            // first frame.
                            anim.setVisible(true, true);
                        }
                    }
                }
            }
        }
    }

    private void showOutOfTokens() {
        // The foreground goes transparent so the animated background shows through. The text turns
        // red, and the animation starts last because it reads the background just set.
        ContainerImageView imageVu = getContainerImageView();
        imageVu.setImageResource( resolver.resolveDrawable("pc_transparent_container",
        		R.drawable.pc_transparent_container));
        imageVu.setBackgroundResource( resolver.resolveDrawable("pc_out_of_tokens_animation",
        		R.drawable.pc_out_of_tokens_animation));
       // Replace the text with a red version
       getTokenCountText().setTextColor(Color.RED);
       imageVu.beginBackgroundAnimation();
    }

    private void showTokens() {
        ContainerImageView imageVu = getContainerImageView();
        // Throws if no background animation was begun, so this is only reached after the
        // out-of-tokens state.
        imageVu.stopBackgroundAnimation();
        imageVu.setImageResource( resolver.resolveDrawable("pc_tokens_container",
        		R.drawable.pc_tokens_container));

        // Return to white text
        getTokenCountText().setTextColor(Color.WHITE);
    }

    private ContainerImageView getContainerImageView() {
        // Requires a non-null counterView. In the unlocked case the counter is itself the tagged
        // image, and findViewWithTag matches the view itself.
        return ContainerImageView.findIn(counterView);
    }

    private TextView getTokenCountText() {
        return (TextView)counterView.findViewById(resolver.resolveId("pcTokenCountText",
        		R.id.pcTokenCountText));
    }

    private void rebuildCounter() {

        // The container is created and added to the activity only on the first build; later builds
        // just empty it.
        if (container == null) {
            container = new RelativeLayout(activity);
            RelativeLayout.LayoutParams containerParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            activity.addContentView(container, containerParams);
        } else {
            container.removeAllViews();
        }

        if (unlocked) {
            ContainerImageView imageVu = new ContainerImageView(activity);

            imageVu.setAdjustViewBounds(true);
            imageVu.setImageResource( resolver.resolveDrawable("pc_unlocked_game", R.drawable.pc_unlocked_game));

            counterView = imageVu;

        } else {  

            LayoutInflater inflater =
                    (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The gifted layout is chosen whenever gifted tokens are positive, whatever the token
            // count.
            if (giftedTokenCount > 0) {
                counterView = inflater.inflate( resolver.resolveLayout("pc_gifted_token_counter", R.layout.pc_gifted_token_counter), null);
            } else {
                counterView = inflater.inflate( resolver.resolveLayout("pc_token_counter", R.layout.pc_token_counter), null);
                if (tokenCount > 0) {
                    getContainerImageView().setImageResource( resolver.resolveDrawable("pc_tokens_container", R.drawable.pc_tokens_container));
                } else {
                    // counterView is already assigned here, which showOutOfTokens needs to find
                    // the image and text.
                    showOutOfTokens();
                }
            }
            counterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are forwarded to the shared PCSingleton instance.
                    PCSingleton.getInstance().handleTokenCounterClick();
                }
            });

            updateCountTexts();
        }

        container.addView(counterView, createLayoutParams(marginLeft, marginTop));
    }

    private static RelativeLayout.LayoutParams createLayoutParams(Integer left, Integer top) {
        // For example, left null and top 20 give a counter aligned to the right edge with a 20 px
        // top margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Without an explicit margin, pin the counter to the top right corner
        if (left == null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.leftMargin = left;
        }
        if (top == null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.topMargin = top;
        }

        return params;
    }

    private void updateCountTexts() {

        // The pattern pads to at least two digits and groups by three: 5 becomes "05" and 1234567
        // becomes "1,234,567".
        DecimalFormat formatter = new DecimalFormat("###,###,#00");

        getTokenCountText().setText(formatter.format(tokenCount));

        // The gifted text only exists in the gifted layout, which is built only for positive
        // gifted counts; it is shown as a plain integer without grouping.
        if (giftedTokenCount > 0) {
            TextView text = (TextView)counterView.findViewById( resolver.resolveId("pcGiftedTokenCountText",
            		R.id.pcGiftedTokenCountText));
            text.setText(Integer.toString(giftedTokenCount));
        }
    }

    private void playDecrementAnimation(int textId) {
        // textId comes from the resolver, so the caller picks which count text flashes.
        TextView tokenCountText = (TextView)counterView.findViewById(textId);
        Animation animation = AnimationUtils.loadAnimation(counterView.getContext(),
        		 resolver.resolveAnim("pc_decrement_tokens", R.anim.pc_decrement_tokens));
        tokenCountText.startAnimation(animation);
    }

}
