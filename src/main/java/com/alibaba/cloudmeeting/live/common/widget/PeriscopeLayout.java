/*
 * Floating like-animation layer. Each like message from the global MessageService subject makes
 * one image rise from the bottom-right corner to a random point on the top edge along a curve,
 * fading out, and the image is removed when its animation ends. The subscription is made on
 * construction, renewed on attach if it was disposed, and disposed on detach. Images are picked at
 * random from a weighted list that isActivity rebuilds, and the start and control points use the
 * size cached in onMeasure.
 */
package com.alibaba.cloudmeeting.live.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.cloudmeeting.live.R;
import com.alibaba.cloudmeeting.live.common.BezierEvaluator;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageDigEntity;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.common.log.Logger;
import com.obravex.common.track.MonitorLogger;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.service.MessageService;
import com.obravex.uikit.util.UIHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Random;

public class PeriscopeLayout extends RelativeLayout {
    //每次添加的最小计数
    public static final int RATE_CLICK_COUNT = 1;
    //每次添加计数上限
    public static final int RATE_MAX_COUNT = 2;
    /**
     * Candidate durations in milliseconds, each picked with equal chance per animation. For
     * example, index 3 gives 1600 ms.
     */
    public static final int[] BEZIER_ANIMATOR_INTERVAL_TIME = {1200, 1400, 1500, 1600, 1800, 2000};
    private static final String TAG = Logger.tagOf(PeriscopeLayout.class);
    private int mWidth;// 自身宽度
    private int mHeight;// 自身高度

    /**
     * Holds 38 entries, and the repeats act as weights for the random pick in addView.
     */
    private ArrayList<Drawable> drawables;// 点赞动画的图片列表
    /**
     * Subscription to the message subject. It stays null if the subject was null when subscribing
     * was attempted.
     */
    private Disposable mDisposable;
    /**
     * Right margin in pixels. It is used both as the image's layout margin and in the animation's
     * start x, so the layout position and the animated start position agree.
     */
    private int mRightMargin;
    private Random random = new Random();

    public PeriscopeLayout(Context context) {
        super(context);
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Clamps the count to the range RATE_CLICK_COUNT to RATE_MAX_COUNT: 0 adds nothing, 1 adds one
     * image and 5 adds two.
     */
    private void addHeart(int likeCount) {
        if (likeCount < RATE_CLICK_COUNT) {
            return;
        }

        if (likeCount > RATE_MAX_COUNT) {
            likeCount = RATE_MAX_COUNT;
        }

        for (int i = 0; i < likeCount; i++) {
            addView();
        }
    }

    private void init() {

        mRightMargin = UIHelper.dp2px(getContext(), 16);

        onDispatchMsg();
        // 默认不是活动
        isActivity(false);
    }

    /**
     * Swaps the image set used by later likes and returns this for chaining. Images already on
     * screen keep their drawables.
     */
    public PeriscopeLayout isActivity(boolean activity) {
        addImages(activity);
        return this;
    }

    private void addImages(boolean isActivity) {

        Context context = getContext();
        // A new list is made on every call, so a null context leaves it empty and addView then
        // does nothing.
        drawables = new ArrayList<Drawable>();
        if (context == null) return;

        Drawable drawableNew;
        Drawable drawableFirework;
        Drawable drawableHeart;
        Drawable drawableLike;
        Drawable drawableBalloon;
        Drawable drawableNew2;
        Drawable drawableBalloon2;
        Drawable drawableFirework2;

        // Both sets hold 38 entries but weight them differently. The normal set's last round is
        // like, heart and fireworks, giving those 8 copies each and new and balloon 7. The
        // activity set's last round is new, balloon and fireworks, giving those 8 and heart and
        // like 7.
        if(isActivity){//是活动
            drawableNew = UIHelper.getDrawable(context,R.drawable.ic_live_new_activity);
            drawableFirework = UIHelper.getDrawable(context,R.drawable.ic_live_fireworks_activity);
            drawableHeart = UIHelper.getDrawable(context,R.drawable.ic_live_heart_activity);
            drawableLike = UIHelper.getDrawable(context,R.drawable.ic_live_like_activity);
            drawableBalloon = UIHelper.getDrawable(context,R.drawable.ic_live_balloon_activity);
            drawableNew2 = UIHelper.getDrawable(context,R.drawable.ic_live_new_activity);
            drawableBalloon2 = UIHelper.getDrawable(context,R.drawable.ic_live_balloon_activity);
            drawableFirework2 = UIHelper.getDrawable(context,R.drawable.ic_live_fireworks_activity);
        } else {
            drawableNew = UIHelper.getDrawable(context,R.drawable.ic_live_new_normal);
            drawableFirework = UIHelper.getDrawable(context,R.drawable.ic_live_fireworks_normal);
            drawableHeart = UIHelper.getDrawable(context,R.drawable.ic_live_heart_normal);
            drawableLike = UIHelper.getDrawable(context,R.drawable.ic_live_like_normal);
            drawableBalloon = UIHelper.getDrawable(context,R.drawable.ic_live_balloon_normal);
            drawableNew2 = UIHelper.getDrawable(context,R.drawable.ic_live_like_normal);
            drawableBalloon2 = UIHelper.getDrawable(context,R.drawable.ic_live_heart_normal);
            drawableFirework2 = UIHelper.getDrawable(context,R.drawable.ic_live_fireworks_normal);
        }

        //添加七轮五种
        for (int i = 0; i < 7; i++) {
            drawables.add(drawableNew);
            drawables.add(drawableFirework);
            drawables.add(drawableHeart);
            drawables.add(drawableLike);
            drawables.add(drawableBalloon);
        }

        //添加最后一轮3种
        drawables.add(drawableNew2);
        drawables.add(drawableBalloon2);
        drawables.add(drawableFirework2);
    }

    /**
     * Observes on the main thread scheduler, so addHeart can add views from the callback. Each
     * MessageDigEntity with a nonzero dig adds exactly one image whatever the count, and other
     * message types are ignored.
     */
    private void onDispatchMsg() {
        MessageService messageService = BundlePlatform.getBundleContext().getGlobalService(MessageService.class);
        PublishSubject<MessageBaseEntity> digSubject = messageService.getSubject();

        // With no subject nothing is subscribed, and onAttachedToWindow retries while mDisposable
        // is null or disposed.
        if (digSubject == null) {
            return;
        }
        mDisposable = digSubject.observeOn(AndroidSchedulers.mainThread()) //
                .subscribe((message) -> {
                    if (message instanceof MessageDigEntity) {
                        long count = ((MessageDigEntity) message).dig;
                        if (count == 0) {
                            return;
                        }
                        addHeart(1);
                        Logger.debugFormat("LiveBiz", TAG, "updateLikeCount %s", count);
                    }
                }, (error) -> {
                    // An error ends the subscription and its disposable then reports disposed, so
                    // the next attach resubscribes.
                    Logger.errorFormat("LiveBiz", TAG, "onDispatchMsg error :%s", error);
                    MonitorLogger.logFailWithParams("Live", "DigMessageError", "", error.getMessage(), null);
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resubscribes after a detach, because onDetachedFromWindow disposed the earlier
        // subscription.
        if (mDisposable == null || mDisposable.isDisposed()) {
            onDispatchMsg();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the animation start point and the control point. Both stay 0 until the first
        // measure pass.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    /**
     * 向容器里面添加一个点赞的图
     *
     */
    private void addView() {
        if (drawables.isEmpty()) {
            return;
        }

        Drawable drawable = drawables.get(random.nextInt(drawables.size()));
        int dHeight = drawable.getIntrinsicHeight();
        int dWidth = drawable.getIntrinsicWidth();
        // Sized to the drawable's intrinsic size and anchored bottom-right with the same right
        // margin the animator uses as its start point, so the first frame does not jump.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dWidth, dHeight);
        lp.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.rightMargin = mRightMargin;
        ImageView target = new ImageView(getContext());
        target.setImageDrawable(drawable);
        target.setLayoutParams(lp);
        addView(target);
        // 获得动画集合
        Animator set = getAnimator(target, dWidth, dHeight);
        set.addListener(new AnimEndListener(target));
        set.start();
    }

    /**
     * 获得动画集合
     *
     * @param target  执行动画的view
     * @param dWidth  view的宽度
     * @param dHeight view的高度
     * @return 动画集合
     */
    private Animator getAnimator(View target, int dWidth, int dHeight) {
        AnimatorSet set = new AnimatorSet();
        // The set holds a single animator, so its end callback fires when the curve finishes.
        set.playSequentially(getBezierValueAnimator(target, dWidth, dHeight));
        set.setTarget(target);
        return set;
    }

    /**
     * 获得贝塞尔函数值
     *
     * @param target target view
     * @param dWidth 动画view的宽度
     * @return 动画
     */
    private ValueAnimator getBezierValueAnimator(View target, int dWidth, int dHeight) {
        BezierEvaluator evaluator = new BezierEvaluator(getPointF());
        // The start is the image's bottom-right resting spot, and the end is a random x across the
        // current width at y 0, the top edge. For example, a width of 600 gives an end x of 0 to
        // 599. BezierListener applies each value with setX and setY, which move the view's
        // top-left corner along this path.
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, new PointF(mWidth - dWidth - mRightMargin, mHeight - dHeight),
                new PointF(getWidth() == 0 ? 0 : random.nextInt(getWidth()), 0));
        animator.addUpdateListener(new BezierListener(target));
        // Linear timing keeps the alpha fade, which follows the animated fraction, dropping
        // evenly.
        animator.setInterpolator(new LinearInterpolator());
        animator.setTarget(target);
        animator.setDuration(BEZIER_ANIMATOR_INTERVAL_TIME[random.nextInt(BEZIER_ANIMATOR_INTERVAL_TIME.length)]);
        return animator;
    }

    /**
     * 获得控制点
     */
    private PointF getPointF() {
        PointF pointF = new PointF();
        // Worked example: with mWidth 400 and mHeight 900, nextInt(350) gives a control x of 0 to
        // 349, and nextInt(300) plus 300 gives a control y of 300 to 599.
        pointF.x = mWidth == 0 ? 0 : random.nextInt(mWidth - 50);//减去50，保证控制点的x轴不能大于父布局减去孩子的宽度
        pointF.y = mHeight == 0 ? 0 : random.nextInt(mHeight / 3) + mHeight / 3;//保证y轴的控制点在 1/3~2/3之间
        return pointF;
    }

    /**
     * 动画侦听器
     */
    private class AnimEndListener extends AnimatorListenerAdapter {
        private View target;

        public AnimEndListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Removes the image once its animation ends, so finished likes do not pile up as
            // children.
            removeView(target);
        }

    }

    /**
     * 属性动画更新侦听器
     */
    private class BezierListener implements ValueAnimator.AnimatorUpdateListener {
        private View target;

        public BezierListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            target.setX(pointF.x);
            target.setY(pointF.y);
            // Opacity falls from 1 at the start to 0 at the end. For example, it is 0.25 at three
            // quarters of the way.
            target.setAlpha(1 - animation.getAnimatedFraction());
        }
    }
}
