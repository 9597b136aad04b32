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
     * Equal names are ordered by rank, so sorted sets and maps treat two beans as
     * duplicates only when both name and rank match.
     */
    @Override
    public int compareTo(FilterBean filter) {
        int difference = this.getFilterName().compareTo(filter.getFilterName());
        if (difference == 0) {
            difference = String.valueOf(this.getRank()).compareTo(String.valueOf(filter.getRank()));
        }
        return difference;
    }

}
