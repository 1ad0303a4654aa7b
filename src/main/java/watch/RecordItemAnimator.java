package watch;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Animator of the lap list: a new lap fades in at the top while the others move down.
 */
public class RecordItemAnimator extends DefaultItemAnimator {
}
