/*
 * Small working replacement for the rating dialog that the app calls under these names: g_2 is the
 * dialog, c_2 its builder, C sets the threshold, B the feedback listener a_2, z builds. The user
 * picks stars; under the threshold a feedback field appears, and its text goes to a_2.a(String).
 */
package c.b.a;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class g_2 extends Dialog {

    g_2(final c_2 builder) {
        super(builder.context);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        RatingBar stars = new RatingBar(builder.context);
        stars.setNumStars(5);
        stars.setStepSize(1);
        final EditText feedback = new EditText(builder.context);
        feedback.setHint("What could be better?");
        final Button send = new Button(builder.context);
        send.setText("Send");
        feedback.setVisibility(View.GONE);
        send.setVisibility(View.GONE);
        layout.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(feedback);
        layout.addView(send);
        setContentView(layout);

        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating < builder.threshold) {
                    feedback.setVisibility(View.VISIBLE);
                    send.setVisibility(View.VISIBLE);
                } else {
                    dismiss();
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.listener != null) {
                    builder.listener.a(feedback.getText().toString());
                }
            }
        });
    }

    public static class c_2 {
        final Context context;
        float threshold;
        a_2 listener;

        public c_2(Context context) {
            this.context = context;
        }

        public c_2 C(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public c_2 B(a_2 listener) {
            this.listener = listener;
            return this;
        }

        public g_2 z() {
            return new g_2(this);
        }

        public interface a_2 {
            void a(String feedback);
        }
    }
}
