/*
 * Turns a list view type into a new BaseViewHolder for CompositeAdapter. The type is split into
 * its tens group, which picks the holder class, and its last digit, which only the footer, comment
 * and library item holders read as a flag. Holders are built in three ways: constructors that take
 * the cached inflater, static create methods, or a layout inflated here and passed in as a view.
 * Layouts inflated here use attachToRoot false, so the RecyclerView attaches them. A tens group
 * with no case throws instead of returning a holder.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.rounds.viewholder.FollowUsersHolder;
import com.rentavik.clinical.rounds.viewholder.PearlCardHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsViewHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsDcardViewHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsCardViewHolder;
import com.rentavik.clinical.rounds.viewholder.TalkCardHolder;
import com.rentavik.clinical.rounds.viewholder.HighlightCardHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsPollViewHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsQaViewHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsYoutubeViewHolder;
import com.rentavik.clinical.ui.holder.SingleTextViewHolder;
import com.rentavik.clinical.ui.holder.profile.ProfileInfoViewHolder;
import com.rentavik.clinical.ui.holder.profile.ProfilePublicationHolder;
import com.rentavik.clinical.ui.holder.profile.ProfileOtherInfoHolder;
import com.rentavik.clinical.ui.holder.profile.EditorListViewHolder;
import com.rentavik.clinical.ui.holder.profile.EditProfileInfoViewHolder;
import com.rentavik.clinical.ui.holder.library.LibraryHeaderViewHolder;
import com.rentavik.clinical.ui.viewholder.BaseViewHolder;
import com.rentavik.clinical.ui.viewholder.POCViewHolder;
import com.rentavik.clinical.ui.viewholder.SuggestionViewHolder;
import com.rentavik.clinical.ui.viewholder.ChallengeMiniViewHolder;
import com.rentavik.clinical.ui.viewholder.FooterViewHolder;
import com.rentavik.clinical.ui.viewholder.CommentViewHolder;
import com.rentavik.clinical.ui.viewholder.EditorHeaderViewHolder;
import com.rentavik.clinical.ui.viewholder.GridItemEditorViewHolder;
import com.rentavik.clinical.ui.viewholder.ScoreViewHolder;
import com.rentavik.clinical.ui.viewholder.NotificationViewHolder;
import com.rentavik.clinical.ui.viewholder.TagViewHolder;
import com.rentavik.clinical.ui.viewholder.GroupHeaderViewHolder;
import com.rentavik.clinical.ui.viewholder.AddDiscussionViewHolder;
import com.rentavik.clinical.ui.viewholder.PocTitleViewHolder;
import com.rentavik.clinical.ui.viewholder.UserViewHolder;
import com.rentavik.clinical.ui.viewholder.PocViewHolder;
import com.rentavik.clinical.ui.viewholder.PharmaBrandViewHolder;
import com.rentavik.clinical.ui.viewholder.TopicHeadingViewHolder;
import com.rentavik.clinical.ui.viewholder.FilterViewHolder;
import com.rentavik.clinical.ui.viewholder.TopicInfoViewHolder;
import com.rentavik.clinical.ui.viewholder.LibraryItemViewHolder;
import com.rentavik.clinical.ui.viewholder.PharmaDosageViewHolder;
import com.rentavik.clinical.ui.viewholder.JumpLinksViewHolder;
import com.rentavik.clinical.ui.viewholder.PharmaBrandViewHolder2;
import com.rentavik.clinical.ui.viewholder.CommentEditorViewHolder;
import com.rentavik.clinical.ui.viewholder.SponsorViewHolder;
import com.rentavik.pedrounds.R;

public final class RoundsViewHolderFactory implements CompositeAdapter.ViewHolderFactory {

	/**
	 * Created once from the context and reused for every holder this factory builds.
	 */
	private final LayoutInflater inflater;

	public RoundsViewHolderFactory(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder;

		// the last digit of the view type selects a variant of the style
		int styleType = (viewType / 10) * 10;
		// Only the 5030, 5050 and 5360 cases read this; all other groups ignore it.
		int subtypeSecond = viewType % 10;

		// The switch uses the tens group only. For example, 5032 gives 5030 with variant 2, and
		// 5011 and 5019 both give ChallengeMiniViewHolder.
		switch (styleType) {
			case 5010:
				holder = new ChallengeMiniViewHolder(inflater, parent);
				break;
			case 5030:
				// Only a last digit of 2 turns on the footer flag; 5030, 5031 and 5039 all pass
				// false.
				holder = new FooterViewHolder(inflater, parent, subtypeSecond == 2);
				break;
			case 5050:
				// Comments follow the same rule: 5052 passes true, and any other 505x passes
				// false.
				holder = new CommentViewHolder(inflater, parent, subtypeSecond == 2);
				break;
			case 5080:
				holder = new EditorHeaderViewHolder(inflater, parent);
				break;
			case 5090:
				holder = new GridItemEditorViewHolder(inflater, parent);
				break;
			case 5100:
				holder = new ScoreViewHolder(inflater, parent);
				break;
			case 5110:
				holder = new NotificationViewHolder(inflater, parent);
				break;
			case 5120:
				holder = new TagViewHolder(inflater, parent);
				break;
			case 5150:
				holder = new GroupHeaderViewHolder(inflater, parent);
				break;
			// 5160 is the type RoundsAdapter reports for every row, so its rows are built here as
			// SuggestionViewHolder.
			case 5160:
				holder = new SuggestionViewHolder(inflater, parent);
				break;
			case 5190:
				holder = new POCViewHolder(inflater, parent);
				break;
			case 5210:
				holder = new AddDiscussionViewHolder(inflater, parent);
				break;
			case 5220:
				holder = new PocTitleViewHolder(inflater, parent);
				break;
			case 5260:
				holder = new UserViewHolder(inflater, parent);
				break;
			case 5270:
				holder = new PocViewHolder(inflater, parent);
				break;
			case 5280:
				holder = new PharmaBrandViewHolder(inflater, parent);
				break;
			case 5290:
				holder = new TopicHeadingViewHolder(inflater, parent);
				break;
			case 5300:
				holder = new FilterViewHolder(inflater, parent);
				break;
			case 5310:
				// Profile and library header holders come from static create methods, which take
				// the same inflater and parent as the constructors.
				holder = ProfileInfoViewHolder.create(inflater, parent);
				break;
			case 5320:
				holder = ProfilePublicationHolder.create(inflater, parent);
				break;
			case 5340:
				holder = LibraryHeaderViewHolder.create(inflater, parent);
				break;
			case 5350:
				holder = new TopicInfoViewHolder(inflater, parent);
				break;
			case 5360:
				// Library items test for a last digit of 3 instead, so 5363 passes true and 5362
				// passes false.
				holder = new LibraryItemViewHolder(inflater, parent, subtypeSecond == 3);
				break;
			case 5370:
				holder = new PharmaDosageViewHolder(inflater, parent);
				break;
			case 5380:
				holder = new JumpLinksViewHolder(inflater, parent);
				break;
			case 5390:
				holder = new PharmaBrandViewHolder2(inflater, parent);
				break;
			case 5400: {
				// From here the rounds cards inflate their layout in this method and hand the view
				// to a holder constructor that takes only a view.
				View view = inflater.inflate(R.layout.layout_rounds_blog, parent, false);
				holder = new RoundsViewHolder(view);
				break;
			}
			case 5410: {
				View view = inflater.inflate(R.layout.layout_rounds_dcard, parent, false);
				holder = new RoundsDcardViewHolder(view);
				break;
			}
			case 5420: {
				View view = inflater.inflate(R.layout.layout_rounds_youtube, parent, false);
				holder = new RoundsYoutubeViewHolder(view);
				break;
			}
			case 5430: {
				View view = inflater.inflate(R.layout.layout_rounds_detail_v3, parent, false);
				holder = new RoundsCardViewHolder(view);
				break;
			}
			case 5440: {
				View view = inflater.inflate(R.layout.layout_rounds_hcard, parent, false);
				holder = new HighlightCardHolder(view);
				break;
			}
			case 5450: {
				View view = inflater.inflate(R.layout.layout_rounds_poll, parent, false);
				holder = new RoundsPollViewHolder(view);
				break;
			}
			case 5460: {
				View view = inflater.inflate(R.layout.layout_rounds_qa, parent, false);
				holder = new RoundsQaViewHolder(view);
				break;
			}
			case 5470: {
				// 5470 reuses the blog layout of 5400 but binds it with PearlCardHolder instead of
				// RoundsViewHolder.
				View view = inflater.inflate(R.layout.layout_rounds_blog, parent, false);
				holder = new PearlCardHolder(view);
				break;
			}
			case 5480: {
				View view = inflater.inflate(R.layout.listitem_suggestion_follow, parent, false);
				holder = new FollowUsersHolder(view);
				break;
			}
			// 5490 sits among the inflated cards but, like the other profile holders, comes from a
			// static create method.
			case 5490:
				holder = ProfileOtherInfoHolder.create(inflater, parent);
				break;
			case 5500: {
				View view = inflater.inflate(R.layout.layout_rounds_ext_card, parent, false);
				holder = new TalkCardHolder(view);
				break;
			}
			case 5510:
				holder = SingleTextViewHolder.create(inflater, parent);
				break;
			case 5520:
				holder = EditorListViewHolder.create(inflater, parent);
				break;
			case 5530: {
				View view = inflater.inflate(R.layout.layout_rounds_uo_blog, parent, false);
				// This RoundsViewHolder is the class from the rounds.holder package, not the
				// rounds.viewholder one used for 5400, and it gets its own layout.
				holder = new com.rentavik.clinical.rounds.holder.RoundsViewHolder(view);
				break;
			}
			case 5540:
				holder = new CommentEditorViewHolder(inflater, parent);
				break;
			case 5550:
				holder = EditProfileInfoViewHolder.create(inflater, parent);
				break;
			case 5560:
				holder = new SponsorViewHolder(inflater, parent);
				break;
			default:
				// Groups with no case, such as 5020, 5040, 5130 or 5330, end here. The message
				// carries the tens group rather than the full view type, so 5021 is reported as
				// 5020.
				throw new IllegalStateException("undefined state "+ styleType);
		}

		return holder;
	}
}
