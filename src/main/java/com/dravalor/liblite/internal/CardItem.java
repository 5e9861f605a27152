package com.dravalor.liblite.internal;

import app.payments.core.messages.Responses;

import java.util.ArrayList;
import java.util.List;

/**
 * One spinner row: either a card option or a text hint, told apart by kind.
 */
public class CardItem {
  private Responses.CardOption option;
  private int kind = 0;
  private String hint;

  public CardItem(Responses.CardOption option, int kind) {
    this.option = option;
    this.kind = kind;
  }

  public CardItem(String hint, int kind) {
    this.hint = hint;
    this.kind = kind;
  }

  /**
   * The card whose id equals selectedCardId moves to the front, and the others keep their order. If
   * several ids match, they end up at the front in reverse order.
   */
  public static List<CardItem> buildItems(List<Responses.CardOption> options, long selectedCardId) {
    List<CardItem> items = new ArrayList<CardItem>();
    for (Responses.CardOption option : options) {
      if (selectedCardId == option.getCardId()) {
        items.add(0, new CardItem(option, 0));
      } else {
        items.add(new CardItem(option, 0));
      }
    }
    return items;
  }

  public Responses.CardOption getOption() {
    return option;
  }

  public int getKind() {
    return kind;
  }

  public String getHint() {
    return hint;
  }
}
