package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.rounds.holder.FollowSuggestionViewHolder;
import com.rentavik.clinical.rounds.holder.RoundsBlogPostViewHolder;
import com.rentavik.clinical.rounds.holder.RoundsBlogViewHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsDcardViewHolder;
import com.rentavik.clinical.rounds.holder.RoundsDetailViewHolder;
import com.rentavik.clinical.rounds.holder.RoundsExtCardViewHolder;
import com.rentavik.clinical.rounds.holder.RoundsHcardViewHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsPollViewHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsQaViewHolder;
import com.rentavik.clinical.rounds.viewholder.RoundsYoutubeViewHolder;
import com.rentavik.clinical.rounds.holder.blog.RoundsUoBlogViewHolder;
import com.rentavik.clinical.ui.cards.Type5510ViewHolder;
import com.rentavik.clinical.ui.cards.common.Type5310ViewHolder;
import com.rentavik.clinical.ui.cards.common.Type5320ViewHolder;
import com.rentavik.clinical.ui.cards.common.Type5490ViewHolder;
import com.rentavik.clinical.ui.cards.common.Type5520ViewHolder;
import com.rentavik.clinical.ui.cards.common.Type5550ViewHolder;
import com.rentavik.clinical.ui.cards.extra.Type5340ViewHolder;
import com.rentavik.clinical.ui.viewholder.BaseViewHolder;
import com.rentavik.clinical.ui.viewholder.POCViewHolder;
import com.rentavik.clinical.ui.viewholder.SuggestionViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5010ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5030ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5050ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5080ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5090ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5100ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5110ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5120ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5150ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5210ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5220ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5260ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5270ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5280ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5290ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5300ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5350ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5360ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5370ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5380ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5390ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5540ViewHolder;
import com.rentavik.clinical.ui.viewholder.Type5560ViewHolder;
import com.rentavik.pedrounds.R;

/**
 * Builds the holder for each card view type in the Rounds lists.
 */
public final class RoundsViewHolderFactory implements CompositeAdapter.ViewHolderFactory {

	private final LayoutInflater inflater;

	public RoundsViewHolderFactory(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder;

		// the last digit of the view type selects a variant of the style
		int styleType = (viewType / 10) * 10;
		// The ones digit is read only by 5030, 5050 and 5360.
		int subtypeSecond = viewType % 10;

		// The switch uses the tens group only. For example, 5032 gives 5030 with variant 2, and
		// 5011 and 5019 both give Type5010ViewHolder.
		switch (styleType) {
			case 5010:
				holder = new Type5010ViewHolder(inflater, parent);
				break;
			case 5030:
				// Variant 2 sets the flag, so 5032 passes true and 5031 passes false.
				holder = new Type5030ViewHolder(inflater, parent, subtypeSecond == 2);
				break;
			case 5050:
				holder = new Type5050ViewHolder(inflater, parent, subtypeSecond == 2);
				break;
			case 5080:
				holder = new Type5080ViewHolder(inflater, parent);
				break;
			case 5090:
				holder = new Type5090ViewHolder(inflater, parent);
				break;
			case 5100:
				holder = new Type5100ViewHolder(inflater, parent);
				break;
			case 5110:
				holder = new Type5110ViewHolder(inflater, parent);
				break;
			case 5120:
				holder = new Type5120ViewHolder(inflater, parent);
				break;
			case 5150:
				holder = new Type5150ViewHolder(inflater, parent);
				break;
			// 5160 is the single type RoundsAdapter reports for all its rows.
			case 5160:
				holder = new SuggestionViewHolder(inflater, parent);
				break;
			case 5190:
				holder = new POCViewHolder(inflater, parent);
				break;
			case 5210:
				holder = new Type5210ViewHolder(inflater, parent);
				break;
			case 5220:
				holder = new Type5220ViewHolder(inflater, parent);
				break;
			case 5260:
				holder = new Type5260ViewHolder(inflater, parent);
				break;
			case 5270:
				holder = new Type5270ViewHolder(inflater, parent);
				break;
			case 5280:
				holder = new Type5280ViewHolder(inflater, parent);
				break;
			case 5290:
				holder = new Type5290ViewHolder(inflater, parent);
				break;
			case 5300:
				holder = new Type5300ViewHolder(inflater, parent);
				break;
			case 5310:
				holder = Type5310ViewHolder.create(inflater, parent);
				break;
			case 5320:
				holder = Type5320ViewHolder.create(inflater, parent);
				break;
			case 5340:
				holder = Type5340ViewHolder.create(inflater, parent);
				break;
			case 5350:
				holder = new Type5350ViewHolder(inflater, parent);
				break;
			case 5360:
				// Here variant 3 sets the flag, unlike the variant 2 used by 5030 and 5050.
				holder = new Type5360ViewHolder(inflater, parent, subtypeSecond == 3);
				break;
			case 5370:
				holder = new Type5370ViewHolder(inflater, parent);
				break;
			case 5380:
				holder = new Type5380ViewHolder(inflater, parent);
				break;
			case 5390:
				holder = new Type5390ViewHolder(inflater, parent);
				break;
			// The braces scope a separate view variable to each inflating case.
			case 5400: {
				// 5400 and 5470 inflate the same layout but wrap it in different holders.
				View view = inflater.inflate(R.layout.layout_rounds_blog, parent, false);
				holder = new RoundsBlogViewHolder(view);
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
				holder = new RoundsDetailViewHolder(view);
				break;
			}
			case 5440: {
				View view = inflater.inflate(R.layout.layout_rounds_hcard, parent, false);
				holder = new RoundsHcardViewHolder(view);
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
				View view = inflater.inflate(R.layout.layout_rounds_blog, parent, false);
				holder = new RoundsBlogPostViewHolder(view);
				break;
			}
			case 5480: {
				View view = inflater.inflate(R.layout.listitem_suggestion_follow, parent, false);
				holder = new FollowSuggestionViewHolder(view);
				break;
			}
			case 5490:
				holder = Type5490ViewHolder.create(inflater, parent);
				break;
			case 5500: {
				View view = inflater.inflate(R.layout.layout_rounds_ext_card, parent, false);
				holder = new RoundsExtCardViewHolder(view);
				break;
			}
			case 5510:
				holder = Type5510ViewHolder.create(inflater, parent);
				break;
			case 5520:
				holder = Type5520ViewHolder.create(inflater, parent);
				break;
			case 5530: {
				View view = inflater.inflate(R.layout.layout_rounds_uo_blog, parent, false);
				holder = new RoundsUoBlogViewHolder(view);
				break;
			}
			case 5540:
				holder = new Type5540ViewHolder(inflater, parent);
				break;
			case 5550:
				holder = Type5550ViewHolder.create(inflater, parent);
				break;
			case 5560:
				holder = new Type5560ViewHolder(inflater, parent);
				break;
			default:
				// Any type whose tens group is not listed fails at creation, including negative
				// types, which round toward zero.
				throw new IllegalStateException("undefined state "+ styleType);
		}

		return holder;
	}
}
