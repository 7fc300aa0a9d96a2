/*
 * Stand-in for in.galaxyofandroid.spinerdialog.OnSpinerItemClick (searchable pick-list library that
 * no registry here serves): called with the chosen item and its position in the caller's list.
 */
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
