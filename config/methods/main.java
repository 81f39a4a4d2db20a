  /**
   * Entry point that takes the command-line arguments and does nothing with them.
   */
  public static void main(String[] args) {
    
  }
