/*
 * Renders card choices for a spinner-like list. The closed view shows the selected card's last
 * digits and brand icon. Drop-down rows show either a card with a remove button wired to the host
 * dialog, or an underlined hint row of kind 1 or 2 with no icon or button. Rows are recycled, so
 * each branch resets the visibility and paint flags that the other branch may have changed.
 */
package com.dravalor.liblite.internal;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.lite.card.R;
import app.card.dialog.CardPaymentDialog;

import app.payments.core.messages.Responses;

import java.util.List;

public class CardOptionAdapter extends ArrayAdapter<CardItem> {
  /**
   * Paint flags of the hint text as first inflated, captured once so that card rows can drop the
   * underline a hint row added to a recycled view.
   */
  private int hintPaintFlags;
  private CardPaymentDialog host;

  public CardOptionAdapter(CardPaymentDialog host, int resource, int textViewResourceId, List<CardItem> objects) {
    super(host.getActivity(), resource, textViewResourceId, objects);
    this.host = host;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.card_row_dropdown, parent, false);
      TextView hintView = ((TextView) convertView.findViewById(R.id.cardHint));
      hintPaintFlags = hintView.getPaintFlags();
    }
    CardItem item = getItem(position);
    ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
    ImageView removeButton = (ImageView) convertView.findViewById(R.id.removeCardButton);
    // Kinds 1 and 2 render the same way, and any other kind must carry an option or the card
    // branch throws.
    if (item.getKind() == 1) {
      TextView hintView = ((TextView) convertView.findViewById(R.id.cardHint));
      hintView.setText(item.getHint());
      hintView.setPaintFlags(hintPaintFlags | Paint.UNDERLINE_TEXT_FLAG);
      icon.setVisibility(View.GONE);
      // INVISIBLE rather than GONE keeps the button's layout space.
      removeButton.setVisibility(View.INVISIBLE);
    } else if (item.getKind() == 2) {
      TextView hintView = ((TextView) convertView.findViewById(R.id.cardHint));
      hintView.setText(item.getHint());
      hintView.setPaintFlags(hintPaintFlags | Paint.UNDERLINE_TEXT_FLAG);
      icon.setVisibility(View.GONE);
      removeButton.setVisibility(View.INVISIBLE);
    } else {
      Responses.CardOption option = item.getOption();
      ((TextView) convertView.findViewById(R.id.cardHint)).setText("xxx-" + option.getLastDigits());
      ((TextView) convertView.findViewById(R.id.cardHint)).setPaintFlags(hintPaintFlags);
      removeButton.setVisibility(View.VISIBLE);
      applyCardIcon(option, icon);
      removeButton.setOnClickListener(host);
    }
    return convertView;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CardItem item = getItem(position);
    Responses.CardOption option = item.getOption();
    View itemView = super.getView(position, convertView, parent);
    // Items without an option keep the text the base adapter bound.
    if (option != null) {
      ((TextView) itemView.findViewById(R.id.cardHint)).setText("xxx-" + option.getLastDigits());
      ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
      applyCardIcon(option, icon);
    }
    return itemView;
  }

  /**
   * Brands other than master, visa and amex, including a null brand, get the generic icon. Every
   * branch sets VISIBLE to undo the GONE that a hint row may have left on a recycled view.
   */
  private void applyCardIcon(Responses.CardOption option, ImageView icon) {
    int imgId = 0;
    if ("master".equals(option.getBrand())) {
      icon.setVisibility(View.VISIBLE);
      imgId = R.drawable.mastercard100;
    } else if ("visa".equals(option.getBrand())) {
      icon.setVisibility(View.VISIBLE);
      imgId = R.drawable.visa100;
    } else if ("amex".equals(option.getBrand())) {
      icon.setVisibility(View.VISIBLE);
      imgId = R.drawable.american_express100;
    } else {
      icon.setVisibility(View.VISIBLE);
      imgId = R.drawable.other100;
    }
    icon.setImageResource(imgId);
  }
}
