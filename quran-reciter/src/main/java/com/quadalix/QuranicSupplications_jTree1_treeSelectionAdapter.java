/*
 * Implements TreeSelectionListener by passing every selection change event unchanged to
 * QuranicSupplications.jTree1_valueChanged on the window supplied at construction.
 */
package com.quadalix;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class QuranicSupplications_jTree1_treeSelectionAdapter implements TreeSelectionListener {
  private QuranicSupplications adaptee;
  QuranicSupplications_jTree1_treeSelectionAdapter(QuranicSupplications adaptee) {
    this.adaptee = adaptee;
  }
  public void valueChanged(TreeSelectionEvent e) {
    adaptee.jTree1_valueChanged(e);
  }
}
