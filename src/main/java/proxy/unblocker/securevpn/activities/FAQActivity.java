/*
 * Expandable FAQ list: onCreate loads seven question/answer string pairs and shows them in the
 * inherited RecyclerView, with pull-to-refresh and the loader turned off. Tapping a row expands it
 * to show the answer: the background darkens, the arrow turns 180 degrees and the answer fades in.
 * Tapping again collapses it. Expanded state lives only in the row's views, not in faqItems.
 */
package proxy.unblocker.securevpn.activities;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.model.type.TextPair;

public class FAQActivity extends BaseServerActivity {
    /**
     * Filled once in onCreate; list position i shows faqItems.get(i).
     */
    ArrayList<TextPair> faqItems = new ArrayList<>();

    @Override
    public final void initViews() {
        // Nothing loads in the background here, so the loader is hidden straight away.
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.item_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Add order is display order, so q_0/a_0 is the first row.
        faqItems.add(new TextPair(getString(R.string.q_0), getString(R.string.a_0)));
        faqItems.add(new TextPair(getString(R.string.q_1), getString(R.string.a_1)));
        faqItems.add(new TextPair(getString(R.string.q_2), getString(R.string.a_2)));
        faqItems.add(new TextPair(getString(R.string.q_3), getString(R.string.a_3)));
        faqItems.add(new TextPair(getString(R.string.q_4), getString(R.string.a_4)));
        faqItems.add(new TextPair(getString(R.string.q_5), getString(R.string.a_5)));
        faqItems.add(new TextPair(getString(R.string.q_6), getString(R.string.a_6)));

        serverList.setLayoutManager(new LinearLayoutManager(this));
        serverList.setAdapter(new FaqAdapter());
        // Pull-to-refresh is off because the list never changes.
        swipeRefresh.setEnabled(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Reads the outer faqItems directly, so the item count and content follow that list.
     */
    final class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

        @Override
        public void onBindViewHolder(FaqViewHolder viewHolder, int i)
        {
            TextPair item = faqItems.get(i);

            viewHolder.question.setText(item.first);

            // A recycled holder may still be expanded from another position. It is collapsed on
            // bind so a new question never shows with an open answer area holding stale text. As a
            // result, a row scrolled off and back returns collapsed.
            if (viewHolder.answerContainer.getVisibility() == View.VISIBLE) {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#FAFAFA"));
                viewHolder.answerContainer.setVisibility(View.GONE);
                rotateArrow(viewHolder.arrow, 180, 0).start();
            }
            // Set again on each bind so the lambda holds this position's pair.
            viewHolder.itemView.setOnClickListener(view -> this.toggleAnswer(viewHolder, item, view));
        }

        /**
         * The answer text is set only when the row opens; the container then fades from alpha 0 to
         * 1. setListener(null) drops any listener left on the view's shared property animator.
         */
        private void toggleAnswer(FaqViewHolder viewHolder, TextPair item, View view) {
            if (viewHolder.answerContainer.getVisibility() == View.VISIBLE) {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#FAFAFA"));
                viewHolder.answerContainer.setVisibility(View.GONE);
                rotateArrow(viewHolder.arrow, 180, 0).start();
            } else {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#EEEEEE"));
                rotateArrow(viewHolder.arrow, 0, 180).start();
                viewHolder.answerContainer.setVisibility(View.VISIBLE);
                viewHolder.answerContainer.setAlpha(0f);
                viewHolder.answerContainer.animate().alpha(1f).setListener(null);
                viewHolder.answer.setText(item.second);
            }
        }

        @Override
        public FaqViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(FAQActivity.this).inflate(R.layout.item_faq, viewGroup, false);
            return new FaqViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return faqItems.size();
        }

        final class FaqViewHolder extends RecyclerView.ViewHolder {
            TextView question;
            ImageView arrow;
            TextView answer;
            LinearLayout answerContainer;

            FaqViewHolder(View itemView) {
                super(itemView);
                question = itemView.findViewById(R.id.tv_title);
                arrow = itemView.findViewById(R.id.iv_arrow);
                answer = itemView.findViewById(R.id.tv_desc);
                answerContainer = itemView.findViewById(R.id.ll_extended);
            }
        }
    }

    /**
     * Returns an unstarted 300 ms linear animation of the view's "rotation" property from start to
     * end degrees, and callers call start(). Example: 0 to 180 flips the arrow when a row opens,
     * and 180 to 0 flips it back.
     */
    private static ObjectAnimator rotateArrow(View arrow, float start, float end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation", start, end);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }
}
