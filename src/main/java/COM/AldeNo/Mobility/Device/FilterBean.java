package COM.AldeNo.Mobility.Device;

/**
 * Simple Bean to hold filter information
 */
class FilterBean implements Comparable<FilterBean>{

    private String filterName;

    private String rank;

     FilterBean(String _filterName, String _rank){
        this.filterName = _filterName;
        this.rank= _rank;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getRank() {
        return rank;
    }


    /**
     * Equal names compare as 1, never 0, so sorted sets and maps never treat two beans as
     * duplicates.
     */
    @Override
    public int compareTo(FilterBean filter) {
        int difference = this.getFilterName().compareTo(filter.getFilterName());
        if (difference == 0) {
            difference = 1;
        }
        return difference;
    }

}
